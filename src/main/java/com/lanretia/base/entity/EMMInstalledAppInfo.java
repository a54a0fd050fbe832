package com.lanretia.base.entity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lanretia.base.util.EMMModuleControlManager;

/**
 * 私密空间中已安装应用的信息（对应虚拟应用引擎的 InstalledAppInfo）。
 */
public class EMMInstalledAppInfo {

    public String packageName;
    public int appMode;
    public int flag;
    public int appId;

    public EMMInstalledAppInfo(String packageName, int appMode, int flag, int appId) {
        this.packageName = packageName;
        this.appMode = appMode;
        this.flag = flag;
        this.appId = appId;
    }

    public PackageInfo getPackageInfo(int userId) {
        return EMMModuleControlManager.getInstance().getAppVirtualControl().getPackageInfo(packageName, 0, userId);
    }

    public ApplicationInfo getApplicationInfo(int userId) {
        return EMMModuleControlManager.getInstance().getAppVirtualControl().getApplicationInfo(packageName, 0, userId);
    }

    public int[] getInstalledUsers() {
        return EMMModuleControlManager.getInstance().getAppVirtualControl().getPackageInstalledUsers(packageName);
    }
}
