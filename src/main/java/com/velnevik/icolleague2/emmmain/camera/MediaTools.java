package com.velnevik.icolleague2.emmmain.camera;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 拍照相关的设备能力判断
 */
public class MediaTools {

    /** 设备是否有闪光灯 */
    public static boolean checkFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
