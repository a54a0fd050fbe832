package com.lanretia.secure.policy.util;

import com.lanretia.secure.policy.entity.EMMSystemType;

/**
 * 策略字段的解析
 */
public class FormatPolicyInfo {

    /**
     * 设备类型掩码中是否包含 Android 设备（手机或平板）
     */
    public static boolean isHasAndroidMask(String idevicetype) {
        try {
            int mask = Integer.parseInt(idevicetype.trim());
            return (mask & (EMMSystemType.ANDROID_PHONE.getValue() | EMMSystemType.ANDROID_PAD.getValue())) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
