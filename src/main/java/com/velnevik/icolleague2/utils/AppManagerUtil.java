/*
 * Static helpers that read this app's manifest meta-data, check whether a package is installed,
 * find the current process in the running-process list, compare dotted version strings and load a
 * class by name. The methods share no state. The meta-data, package and class lookups catch
 * failures and return a default (false, an empty string or null) instead of throwing.
 */
package com.velnevik.icolleague2.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class AppManagerUtil {

    public static boolean isICInitFileEncript(Context context) {
        boolean isEncript = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing key yields false from Bundle.getBoolean, and any exception during the
            // lookup leaves the initial false.
            isEncript = appInfo.metaData.getBoolean("IC_INIT_ENCRIPT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEncript;
    }

    /**
     * 得到Boolean型应用相关信息
     *
     * @param context
     * @param key: MetaData节点中的key
     * @return
     */
    public static boolean getBooleanMetaDataByKey(Context context, String key) {
        boolean value = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // False can mean an explicit false, an absent key or a failed lookup; callers cannot
            // tell these apart.
            value = appInfo.metaData.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 得到String型应用相关信息
     *
     * @param context 上下文对象
     * @param key:    MetaData节点中的key
     * @return metaString 返回结果字符串
     */
    public static String getStringMetaDataByKey(Context context, String key) {
        String metaString = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getString returns null for an absent key, so the empty-string default
            // survives only when the lookup throws.
            metaString = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaString;
    }

    /**
     * 判断某个应用是否安装了
     *
     * @param context     上下文对象
     * @param packageName 包名
     * @return isInstalled 返回结果布尔值
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        PackageInfo packInfo = null;
        try {
            // Flags 0 ask for basic package info only; an unknown package throws
            // NameNotFoundException, which leaves packInfo null and the result false.
            packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packInfo != null) {
            isInstalled = true;
        }
        return isInstalled;
    }


    /**
     * 获取当前进程名
     *
     * @param context
     * @return 进程名
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The loop does not stop at the first match, so the last entry with this pid wins; with no
        // match the result stays the empty string.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * 获取当前进程ID和进程名.
     *
     * @param context
     * @return 字符串: "processId = " + pId + " ; processName = " + processName
     */
    public static String getCurProcessIdAndName(Context context) {
        String strProcess = null;
        int pId = android.os.Process.myPid();
        // Unlike getCurrentProcessName, this uses the passed context directly, stops at the first
        // pid match and returns null when nothing matches.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procList) {
            if (info.pid == pId) {
                String processName = info.processName;
                strProcess = "processId = " + pId + " ; processName = " + processName;
                break;
            }
        }
        return strProcess;
    }

    /**
     * 判断是否需要更新版本
     *
     * @param curVersion 当前版本
     * @param lastestVersion 线上版本
     * @return
     */
    public static boolean needUpdate(String curVersion, String lastestVersion) {
        boolean needUpdate = false;
        // An empty current version needs an update only if the remote version is non-empty.
        if (TextUtils.isEmpty(curVersion)) {
            if (!TextUtils.isEmpty(lastestVersion)) {
                needUpdate = true;
            }
        } else {
            if (!TextUtils.isEmpty(curVersion) && !TextUtils.isEmpty(lastestVersion)) {
                String cur[] = curVersion.split("\\.");
                String lastest[] = lastestVersion.split("\\.");
                // More dot-separated segments on the remote side count as newer without comparing
                // values, and fewer give false. Only equal lengths are compared segment by
                // segment: 1.2.3 against 1.3.0 returns true, and 1.2 against 1.2.0 returns true by
                // length.
                if (lastest.length > cur.length) {
                    needUpdate = true;
                } else if (lastest.length == cur.length) {
                    for (int k = 0; k < lastest.length; k++) {
                        // Segments are compared as integers, so 10 beats 9. A non-numeric segment
                        // throws NumberFormatException, which is not caught here. Equal versions
                        // run to the end and return false.
                        if (Integer.parseInt(lastest[k]) > Integer.parseInt(cur[k])) {
                            needUpdate = true;
                            break;
                        } else if (Integer.parseInt(lastest[k]) < Integer.parseInt(cur[k])) {
                            // 高位已较新,无需再比较低位
                            break;
                        }
                    }
                }
            }
        }
        return needUpdate;
    }
    /**
     * 根据类名字符串获取类型
     *
     * @param className
     * @return
     */
    public static Class<?> getClassByName(String className) {
        Class<?> clazz = null;
        try {
            // Returns null after printing the stack trace when the class cannot be found or
            // loaded.
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }
}
