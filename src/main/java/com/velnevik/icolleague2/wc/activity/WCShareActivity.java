/*
 * Plugs into BaseShareActivity by supplying an intent for WCMsgShareActivity as its share intent;
 * onCreate adds nothing beyond the inherited setup.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velnevik.icolleague2.base.BaseShareActivity;

public class WCShareActivity extends BaseShareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Intent getShareIntent() {
		Intent intent = new Intent(this,
				WCMsgShareActivity.class);
		return intent;
	}
}
