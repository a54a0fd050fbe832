package com.velnevik.icolleague2.emmmine.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.mdm.MDMUtils;

import java.util.List;

/**
 * 设备管理相关判断：设备管理器是否激活、应用使用情况访问权限、页面是否在前台
 */
public class DeviceManagerUtil {

    /**
     * 开启了设备管理器检查时，要求设备管理器已激活；未激活则打开激活页面并返回 false
     */
    public static boolean checkDeviceManagerActivate(Context context) {
        if (!EMMInitSettingUtil.getInstance().getInitSettings().isOpenDeviceManagerCheck()) {
            return true;
        }
        if (MDMUtils.isDeviceManagerActivated(context)) {
            return true;
        }
        MDMUtils.activateDeviceManager(context);
        return false;
    }

    /**
     * 是否已获得“查看应用使用情况”权限
     */
    public static boolean isNoSwitch(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * 指定页面是否位于前台任务的栈顶
     *
     * @param className 页面的完整类名或简单类名
     */
    public static boolean isTopActivity(Context context, String packageName, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return packageName.equals(top.getPackageName())
                && (className.equals(top.getClassName()) || top.getClassName().endsWith("." + className));
    }
}
