package com.velnevik.icolleague2.push.util;

import android.text.TextUtils;

/**
 * 厂商 ROM 判断：华为判断沿用 emmmain.util.RomUtils，此处补充小米及华为推送支持的判断
 */
public class RomUtils extends com.velnevik.icolleague2.emmmain.util.RomUtils {

    /**
     * 判断是否为小米 MIUI 系统
     */
    public static boolean checkIsMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * 华为推送（HMS）需要 EMUI 的 ro.build.hw_emui_api_level 不低于 9（EMUI 4.1）
     */
    public static boolean isSupurHuaweiPush() {
        String level = getSystemProperty("ro.build.hw_emui_api_level");
        try {
            return !TextUtils.isEmpty(level) && Integer.parseInt(level.trim()) >= 9;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
