package com.elrozo.virtual.helper.compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elrozo.virtual.client.core.VirtualCore;

public class PermissionCompat {

    /**
     * 宿主使用运行时权限（targetSdk &gt;= 23）而虚拟应用 targetSdk &lt; 23 时，需要宿主在启动前替它申请危险权限
     */
    public static boolean isCheckPermissionRequired(ApplicationInfo info) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || info == null) {
            return false;
        }
        Context context = VirtualCore.get().getContext();
        return context.getApplicationInfo().targetSdkVersion >= 23 && info.targetSdkVersion < 23;
    }

    /**
     * 宿主是否已获得全部权限
     *
     * @param selfOnly true 时只看本应用，false 时也接受调用方持有的权限
     */
    public static boolean checkPermissions(String[] permissions, boolean selfOnly) {
        if (permissions == null) {
            return true;
        }
        Context context = VirtualCore.get().getContext();
        for (String permission : permissions) {
            int result = selfOnly ? context.checkSelfPermission(permission)
                    : context.checkCallingOrSelfPermission(permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
