package com.lanretia.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanretia.base.modulecontrol.IEMMAppVitrualControl;

/**
 * 私密空间中的应用包查询。
 */
public class VirtualAppPackageUtil {

    public static boolean isInstalled(String packageName) {
        IEMMAppVitrualControl control = EMMModuleControlManager.getInstance().getAppVirtualControl();
        return control != null && packageName != null && control.isAppInstalled(packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isInstalled(packageName);
    }

    /**
     * 未安装时返回 null。
     */
    public static String getVersionName(Context context, String packageName) {
        if (!isInstalled(packageName)) {
            return null;
        }
        PackageInfo info = EMMModuleControlManager.getInstance().getAppVirtualControl()
                .getPackageInfo(packageName, 0, 0);
        return info == null ? null : info.versionName;
    }
}
