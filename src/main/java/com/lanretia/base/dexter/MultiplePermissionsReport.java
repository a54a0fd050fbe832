package com.lanretia.base.dexter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次多权限申请的结果：已授予与被拒绝的权限。
 */
public class MultiplePermissionsReport {

    private final List<String> grantedPermissions = new ArrayList<>();
    private final List<String> deniedPermissions = new ArrayList<>();

    public void addGrantedPermission(String permission) {
        grantedPermissions.add(permission);
    }

    public void addDeniedPermission(String permission) {
        deniedPermissions.add(permission);
    }

    public List<String> getGrantedPermissions() {
        return grantedPermissions;
    }

    public List<String> getDeniedPermissions() {
        return deniedPermissions;
    }

    public boolean areAllPermissionsGranted() {
        return deniedPermissions.isEmpty();
    }
}
