package com.lanretia.base.rom;

import android.os.Build;
import android.text.TextUtils;

/**
 * 厂商 ROM 判断：华为、小米判断沿用 push.util.RomUtils，此处补充原生（Google）ROM 与定制版本信息。
 */
public class RomUtils extends com.velnevik.icolleague2.push.util.RomUtils {

    /**
     * 是否为原生 Android（Google 设备或模拟器）
     */
    public static boolean checkIsGoogleRom() {
        return "Google".equalsIgnoreCase(Build.MANUFACTURER) || "google".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 定制系统的名称与版本，如 "MIUI V12"、"EMUI 11.0.0"；原生系统返回 ""。
     */
    public static String getCustomeSystemInfo() {
        String miui = getProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(miui)) {
            return "MIUI " + miui;
        }
        String emui = getProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(emui)) {
            return emui;
        }
        return "";
    }

    private static String getProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
