/*
 * Base for chat screens that repeats the messaging connection check every time a subclass resumes.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;

public class ChatBaseActivity extends BaseActivity {

	@Override
	protected void onResume() {
		super.onResume();
		//检测连接及登录状态
		MessageServiceUtil.checkIMConnect();
	}


}
