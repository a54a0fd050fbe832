package com.elrozo.virtual.remote;

import android.content.pm.PackageInfo;

import com.elrozo.virtual.client.ipc.VPackageManager;

/**
 * 虚拟空间中已安装应用的信息
 */
public class InstalledAppInfo {
    public String packageName;
    public String apkPath;
    public int appMode;
    public int flag;
    public int appId;

    public InstalledAppInfo(String packageName, String apkPath, int appMode, int flag, int appId) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.appMode = appMode;
        this.flag = flag;
        this.appId = appId;
    }

    /**
     * 该用户下应用的包信息，未安装时为 null
     */
    public PackageInfo getPackageInfo(int userId) {
        return VPackageManager.get().getPackageInfo(packageName, 0, userId);
    }
}
