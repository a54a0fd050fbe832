/*
 * Adapts the inherited PIN management screen: the lock delay is read from and written to
 * PINManager's not-verify time, the start-lock section is always hidden, and resetting the lock
 * opens another screen through an implicit intent.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanretia.pin.service.PINManager;
import com.velnevik.icolleague2.cmp.mine.activity.MinePinManaActivity;
import com.velnevik.icolleague2.emmmine.R;

public class EMMPinManagerActivity extends MinePinManaActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	protected void refreshView() {
		mStartLockLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setLockData(int time) {
		PINManager.getInstance(getApplicationContext()).resetNotVerifyTime(time);
	}

	@Override
	protected int getLockTime() {
		return PINManager.getInstance(getApplicationContext()).getNotVerifyTime();
	}

	@Override
	protected void setData(int timeValue) {
		String valueTip = "";
		if (timeValue == 0) {
			valueTip = getString(R.string.setting_time_immediately);
		} else {
			valueTip = timeValue + getString(R.string.setting_min_after);
		}
		String newTip = String.format(getResources().getString(R.string.setting_leave_lock_tip), valueTip);
		mLockTimeTipTv.setText(newTip);
	}

	@Override
	protected void startLockResetActivity(Context mContext) {
		// The action is prefixed with this app's package name; if starting it throws, the
		// exception is only printed and no screen opens.
		try {
			Intent intent = new Intent();
			intent.setAction(getPackageName() + ".action.EMM_LOCK_SET_ACTION");
			intent.putExtra("BUNDLE_IS_RESET_LOCK", true);
			intent.putExtra("isResetPassword", true);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void launch(Context context, String title) {
		Intent startIntent = new Intent(context, EMMPinManagerActivity.class);
		startIntent.putExtra("title", title);
		context.startActivity(startIntent);
	}
}
