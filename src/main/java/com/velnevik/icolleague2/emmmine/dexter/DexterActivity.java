package com.velnevik.icolleague2.emmmine.dexter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Dexter 申请权限使用的透明页面，申请结束后关闭
 */
public class DexterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dexter.onActivityReady(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Dexter.onPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        Dexter.onActivityDestroyed(this);
        super.onDestroy();
    }
}
