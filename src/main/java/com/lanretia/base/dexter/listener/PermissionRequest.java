package com.lanretia.base.dexter.listener;

/**
 * 需要说明理由的单个权限。
 */
public class PermissionRequest {

    private final String name;

    public PermissionRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Permission name: " + name;
    }
}
