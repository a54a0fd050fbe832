package com.velnevik.icolleague2.emmmine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * 权限设置页面：打开系统无障碍设置，由用户开启本应用的无障碍服务（用于自动完成默认桌面等设置），
 * 从系统设置返回后关闭本页面
 */
public class EMMPermissionsAccessibilityActivity extends BaseActivity {

    private static final int REQUEST_ACCESSIBILITY_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = DisplayUtil.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        Button settingBtn = new Button(this);
        settingBtn.setText(android.R.string.ok);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_ACCESSIBILITY_SETTINGS);
            }
        });
        root.addView(settingBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCESSIBILITY_SETTINGS) {
            finish();
        }
    }
}
