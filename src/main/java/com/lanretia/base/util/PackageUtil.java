package com.lanretia.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 本机应用包相关工具：安装检查、版本比较、卸载、桌面启动等。
 */
public class PackageUtil {

    public static boolean isInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 未安装时返回 null。
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    public static String getApplicationNameByPackageName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            return packageName;
        }
    }

    /**
     * 去掉版本号中数字和点之后的部分，如 "2.1.0-release" 为 "2.1.0"；null 为 ""。
     */
    public static String formatVersion(String version) {
        if (version == null) {
            return "";
        }
        String v = version.trim();
        int i = 0;
        while (i < v.length() && (Character.isDigit(v.charAt(i)) || v.charAt(i) == '.')) {
            i++;
        }
        v = v.substring(0, i);
        while (v.endsWith(".")) {
            v = v.substring(0, v.length() - 1);
        }
        return v;
    }

    /**
     * 按点分段逐段比较数字：v1 大于 v2 返回正数，相等 0，小于负数。
     */
    private static int compareVersion(String v1, String v2) {
        String[] a = formatVersion(v1).split("\\.");
        String[] b = formatVersion(v2).split("\\.");
        int len = Math.max(a.length, b.length);
        for (int i = 0; i < len; i++) {
            long x = i < a.length ? parse(a[i]) : 0;
            long y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 服务器版本高于本地版本时需要更新。
     */
    public static boolean checkUpdate(Context context, String localVersion, String netVersion) {
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(netVersion)) {
            return false;
        }
        return compareVersion(netVersion, localVersion) > 0;
    }

    /**
     * 服务器版本低于本地版本时需要回退。
     */
    public static boolean checkGoBack(Context context, String localVersion, String netVersion) {
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(netVersion)) {
            return false;
        }
        return compareVersion(netVersion, localVersion) < 0;
    }

    /**
     * 字节数转为 B/KB/MB/GB 显示。
     */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        DecimalFormat df = new DecimalFormat("0.0");
        if (size >= gb) {
            return df.format((float) size / gb) + "GB";
        } else if (size >= mb) {
            return df.format((float) size / mb) + "MB";
        } else if (size >= kb) {
            return df.format((float) size / kb) + "KB";
        } else {
            return Math.max(size, 0) + "B";
        }
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * 调起系统卸载界面。
     */
    public static void unInstallApk(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 当前默认桌面是否为本应用。
     */
    public static boolean isDefaltLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * 打开 SDK 设置的双桌面（Launcher）页面。
     */
    public static void onStartLauncher(Context context) {
        Class<?> launcher = EMMInitSettingUtil.getInstance().getInitSettings().getLauncherActivityClass();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent(context, launcher);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
