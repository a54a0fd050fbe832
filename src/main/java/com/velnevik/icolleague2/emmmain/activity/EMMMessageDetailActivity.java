/*
 * Shows one system message by filling three text views from the title, time and body intent
 * extras; a missing or empty extra leaves its view blank.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmain.R;

public class EMMMessageDetailActivity extends BaseActivity {
	/**
	 * Keys that callers use to pass the message's title, time and body as string extras.
	 */
	public static final String MESSAGE_TITLE_KEY = "message_title_key";
	public static final String MESSAGE_TIME_KEY = "message_time_key";
	public static final String MESSAGE_INFO_KEY = "message_info_key";
	private TextView mMessageTitleTv;
	private TextView mMessageTimeTv;
	private TextView mMessageInfoTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_message_detail);
		// The views must be looked up before initData fills them.
		initView();
		initData();
		showBackButton();
	}
	
	private void initView(){
		mMessageTitleTv = (TextView) findViewById(R.id.emm_message_detail_title_tv);
		mMessageTimeTv = (TextView) findViewById(R.id.emm_message_detail_time_tv);
		mMessageInfoTv = (TextView) findViewById(R.id.emm_message_detail_info_tv);
	}
	
	private void initData(){
		// The screen title comes from a fixed resource, not from the message title extra.
		setTitle(getResources().getString(R.string.emm_mdm_system_information));
		String title = getIntent().getStringExtra(MESSAGE_TITLE_KEY);
		mMessageTitleTv.setText(TextUtils.isEmpty(title) ? "" : title);
		String time = getIntent().getStringExtra(MESSAGE_TIME_KEY);
		mMessageTimeTv.setText(TextUtils.isEmpty(time) ? "" : time);
		String info = getIntent().getStringExtra(MESSAGE_INFO_KEY);
		mMessageInfoTv.setText(TextUtils.isEmpty(info) ? "" : info);
	}
}
