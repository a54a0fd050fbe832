/*
 * Shows a notice that a floating-window permission is needed. The one button hands the request to
 * FloatWindowManager.applyPermission and then closes the screen. onCreate inflates the layout
 * first, then sets the title and back button, and only then wires the button, which must already
 * exist in the layout.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanretia.base.util.FloatWindowManager;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;

public final class EMMFloatWindowTipActivity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_float_window_tip);
        initView();
        setData();
        initListenter();

    }

    private void setData() {
        setTitle(getResources().getString(R.string.emm_login_open_suspensionbox_permissions));
        showBackButton();
    }

    private void initListenter() {
        findViewById(R.id.float_window_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is made before finish(), while this activity is still a live context
                // for the permission flow.
                FloatWindowManager.getInstance().applyPermission(EMMFloatWindowTipActivity.this);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without requesting the permission.
        finish();
    }

    private void initView() {

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // The new intent is stored before the superclass call, so later getIntent() calls return
        // the newest intent instead of the one that first launched the screen.
        setIntent(newIntent);
        super.onNewIntent(newIntent);
    }


}
