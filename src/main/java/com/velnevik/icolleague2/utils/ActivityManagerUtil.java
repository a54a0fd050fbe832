package com.velnevik.icolleague2.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程状态
 */
public class ActivityManagerUtil {

    /**
     * 本应用是否在后台（没有处于前台的本应用进程）
     */
    public static boolean isRunningBackground(Context context) {
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
