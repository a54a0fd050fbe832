package com.elrozo.virtual.client.ipc;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟空间中已安装应用的包信息（由应用的 apk 解析）
 */
public class VPackageManager {

    private static final VPackageManager sInstance = new VPackageManager();

    public static VPackageManager get() {
        return sInstance;
    }

    /**
     * @return 未安装时为 null
     */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        InstalledAppInfo info = VirtualCore.get().getInstalledAppInfo(packageName, 0);
        if (info == null || info.apkPath == null) {
            return null;
        }
        PackageInfo packageInfo = VirtualCore.getPM().getPackageArchiveInfo(info.apkPath, flags);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            packageInfo.applicationInfo.sourceDir = info.apkPath;
            packageInfo.applicationInfo.publicSourceDir = info.apkPath;
        }
        return packageInfo;
    }

    /**
     * @return 未安装时为 null
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        PackageInfo packageInfo = getPackageInfo(packageName, flags, userId);
        return packageInfo == null ? null : packageInfo.applicationInfo;
    }

    /**
     * 应用申请的危险权限
     */
    public String[] getDangrousPermissions(String packageName) {
        PackageInfo packageInfo = getPackageInfo(packageName, PackageManager.GET_PERMISSIONS, 0);
        if (packageInfo == null || packageInfo.requestedPermissions == null) {
            return new String[0];
        }
        PackageManager pm = VirtualCore.getPM();
        List<String> dangerous = new ArrayList<String>();
        for (String permission : packageInfo.requestedPermissions) {
            try {
                PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                        == PermissionInfo.PROTECTION_DANGEROUS) {
                    dangerous.add(permission);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // permission unknown to the system
            }
        }
        return dangerous.toArray(new String[dangerous.size()]);
    }
}
