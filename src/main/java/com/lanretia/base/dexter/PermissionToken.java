package com.lanretia.base.dexter;

/**
 * 向用户说明申请理由后，用于继续或取消本次权限申请。
 */
public interface PermissionToken {

    void continuePermissionRequest();

    void cancelPermissionRequest();
}
