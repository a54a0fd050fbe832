/*
 * Shows a screen asking the user to grant the floating-window permission. onCreate sets the
 * layout, title and back button, and the settings button passes the request to FloatWindowManager
 * and then closes the screen.
 */
package com.velnevik.icolleague2.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnevik.icolleague2.baseutil.FloatWindowManager;

/**
 * 是否开启了悬浮窗权限
 *
 */
public final class FloatWindowTipActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.velnevik.icolleague2.base.R.layout.activity_float_window_tip);
		initView();
		setData();
		initListenter();
	}

	private void initView() {

	}

	private void setData() {
		setTitle(getResources().getString(R.string.base_open_suspensionbox_permissions));
		showBackButton();
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	private void initListenter() {
		findViewById(R.id.float_window_setting_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatWindowManager.getInstance().applyPermission(FloatWindowTipActivity.this);
				// Finishes right after the request, so this screen is closed once the user leaves
				// it.
				finish();
			}
		});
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
	protected void onNewIntent(Intent intent) {
		// Stores the new intent before the super call so that a later getIntent() returns it, not
		// the intent that first started this instance.
		setIntent(intent);// 必须要调用这句
		super.onNewIntent(intent);
	}
}
