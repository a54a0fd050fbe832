/*
 * Checks whether the device manufacturer string contains "HUAWEI", matching case exactly.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.os.Build;

public class RomUtils {
    /**
     * 判断手机是否是华为手机
     */
    public static boolean checkIsHuaweiRom() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }
}
