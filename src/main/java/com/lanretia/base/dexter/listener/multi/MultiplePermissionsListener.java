package com.lanretia.base.dexter.listener.multi;

import com.lanretia.base.dexter.MultiplePermissionsReport;
import com.lanretia.base.dexter.PermissionToken;
import com.lanretia.base.dexter.listener.PermissionRequest;

import java.util.List;

/**
 * 多权限申请回调。
 */
public interface MultiplePermissionsListener {

    void onPermissionsChecked(MultiplePermissionsReport report);

    void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token);
}
