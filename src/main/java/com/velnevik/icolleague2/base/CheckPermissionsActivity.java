/*
 * Requests a fixed set of location, storage and camera permissions at runtime. If any of them is
 * refused, it shows a dialog that cannot be dismissed and either closes the screen or opens the
 * app's system settings page. The check in onResume is gated by isNeedCheck, which starts false.
 * Only permissions still missing are requested, under request code 0, and
 * onRequestPermissionsResult matches that code before judging the answers. The back key closes the
 * screen directly.
 */
package com.velnevik.icolleague2.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理代码
 */
public class CheckPermissionsActivity extends BaseActivity implements
ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Matches a request to its answer in onRequestPermissionsResult; results carrying other codes
     * are ignored there.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Protected so subclasses can replace the set that onResume checks.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private boolean isNeedCheck = false;
    
    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }
    
    /**
     * 申请尚未授予的权限
     */
    @TargetApi(23)
    private void checkPermissions(String... permissions) {
        // An empty list means everything is granted, and no request is made.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(
                    new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }
    }
    
    /**
     * 获取权限集中需要申请权限的列表
     */
    @TargetApi(23)
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // Collects every permission not yet granted. For example, with only CAMERA missing,
            // the request contains just CAMERA.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }
    
    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty results array, which Android delivers when the request is interrupted, passes
        // this loop and counts as all granted, so no dialog is shown.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                // Called with an empty name, which selects the generic message, and then stops
                // further checks on resume.
                showMissingPermissionDialog("");
                isNeedCheck = false;
            }
        }
    }
    
    /**
     * 显示提示信息
     */
    protected void showMissingPermissionDialog(String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckPermissionsActivity.this);
        builder.setTitle(R.string.base_dialog_notifyTitle);
        if (TextUtils.isEmpty(name)) {
            builder.setMessage(R.string.base_dialog_notifyMsg);
        } else {
            // A non-empty name is put in front of the second message text, naming the missing
            // permission.
            builder.setMessage(name + getString(R.string.base_dialog_notifyMsg2));
        }
        
        // 拒绝, 关闭当前页面
        builder.setNegativeButton(R.string.base_label_cancel,
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing closes the current screen.
                        finish();
                    }
                });
        
        builder.setPositiveButton(R.string.base_label_setting,
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        
        // The dialog cannot be cancelled, so the user must choose one of the two buttons.
        builder.setCancelable(false);
        
        builder.show();
    }
    
    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme opens the details page of this app in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        // Finishes so this screen does not stay behind the settings page.
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键时直接关闭当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the parent class never handles it.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
