/*
 * Shows the device's approval state and lets the user re-bind the device or log it out. onCreate
 * builds the views, reads the device state once into mState and fills in the prompt and masked
 * device details. It also registers a local receiver that closes the screen on
 * "emm_finish_activity". onClick branches on that same mState: Unknown re-uploads device info,
 * Refused and PreEntry broadcast "emm_logout", and any other state broadcasts "emm_out_of_date".
 * The logout button confirms first, then calls logoutDevice, whose callbacks drive the progress
 * and logout dialogs.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.util.EMMLogoutDialogUtil;
import com.lanretia.config.constant.Constants;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.DeviceState;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.mdm.device.DeviceManager;
import com.lanretia.mdm.device.DeviceRequestUtil;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.tools.EMMDeviceManager;
import com.lanretia.tools.callback.EMMCallback;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;

import org.json.JSONObject;

/**
 * @ClassName: PendingAuditActivity
 * @Description: 待审批页面
 */
public class PendingAuditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Logout-result dialog; it is only replaced once it is no longer showing, so repeated
	 * callbacks do not stack dialogs.
	 */
	private Dialog mLogoutDialog;

	private TextView mExamineTv;//待审核文案
	private Button mControlBtn;//退出登录和重新绑定按钮
	private TextView mDeviceName;//设备昵称
	private TextView mDeviceIDTv;//设备ID
	private TextView mDeviceBrandTv;//设备品牌
	private TextView mDeviceModelTv;//设备型号
	/**
	 * True while a re-bind upload is in flight: set in onStart, cleared after onSuccess handling
	 * or in onError.
	 */
	private boolean isReBinding;
	/**
	 * Snapshot taken once in setData; onClick branches on it and it is never re-read, so later
	 * state changes do not alter the button's action.
	 */
	private DeviceState mState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setContentView(R.layout.emm_activity_examine_prompt);
		setTitle(getString(R.string.dialog_title));
		initView();
		// Must run after initView, because it writes into the views that initView looks up.
		setData();
		initReceiver();
	}

	//设置界面数据
	private void setData(){
		mState=MDMUtils.getDeviceState(getApplication());
		// Pending and PendingForRoot share one prompt; a state matched by no branch keeps the
		// layout's default text.
		if(mState==DeviceState.Pending||mState==DeviceState.PendingForRoot) {
			mExamineTv.setText(getString(R.string.examine_prompt));
		}else if (mState==DeviceState.Refused){
			// The bracketed part of the refused prompt is drawn red.
			setTVColor(getString(R.string.unexamine_prompt)
					,'[',']' ,Color.RED,mExamineTv);
		}else if (mState==DeviceState.PreEntry){
			mExamineTv.setText(getString(R.string.pre_entry_prompt));
		}else if(mState==DeviceState.Unknown){
			mExamineTv.setText(getString(R.string.bindingfail_prompt));
			// Only Unknown relabels the button, matching the re-bind branch in onClick.
			mControlBtn.setText(getString(R.string.re_binding));
		}
		String sb_deviceName=MDMUtils.getDeviceName();
		String sb_device=MDMUtils.getDeviceID(this);
		String sb_brand=Build.BRAND;
		String sb_model=Build.MODEL;
		if(!TextUtils.isEmpty(sb_deviceName)){
			mDeviceName.setText(sb_deviceName);
		}
		if(!TextUtils.isEmpty(sb_device)){
			// Keeps the first 6 and last 6 characters and puts one star for each character between
			// them, e.g. a 16-character ID "ABCDEF1234567890" becomes "ABCDEF****567890"; IDs of
			// 12 characters or fewer get no stars.
			String s0=sb_device.substring(0, 6);
			String s1=sb_device.substring(sb_device.length()-6, sb_device.length());
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(s0);
			for (int i = 0; i < sb_device.length() - 12; i++) {
				stringBuilder.append("*");
			}
			stringBuilder.append(s1);
            mDeviceIDTv.setText(stringBuilder.toString());
		}
		if(!TextUtils.isEmpty(sb_brand)){
			mDeviceBrandTv.setText(sb_brand);
		}
		if (!TextUtils.isEmpty(sb_model)){
			mDeviceModelTv.setText(sb_model);
		}
	}
	//为两个标记字符之间的文字设置颜色
	private void setTVColor(String fullColorText,char c0,char c1,int color ,TextView tv){
		// Colors the text from the first c0 through the first c1 inclusive; the +1 makes the end
		// index include c1. For "ab[cd]e": start 2, end 6, so "[cd]" is colored. The text must
		// contain c0 before c1, or setSpan gets an invalid range.
		int start = fullColorText.indexOf(c0);
		int end = fullColorText.indexOf(c1)+1;
		SpannableStringBuilder spannableString = new SpannableStringBuilder(fullColorText);
		spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannableString);
	}
	private void initView() {
		mExamineTv = (TextView) findViewById(R.id.examine_text);
		mControlBtn = (Button) findViewById(R.id.examine_button);
		mDeviceName = (TextView) findViewById(R.id.device_name_value_tv);
		mDeviceIDTv = (TextView) findViewById(R.id.device_id_value_tv);
		mDeviceBrandTv = (TextView) findViewById(R.id.device_brand_tv);
		mDeviceModelTv = (TextView) findViewById(R.id.device_model_tv);
	}

	/**
	 * Registered on the application context's LocalBroadcastManager; onDestroy unregisters the
	 * same receiver instance.
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("emm_finish_activity");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Empty on purpose, so the back key cannot leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister is wrapped so a failure there is only printed and does not escape onDestroy.
		try {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.examine_button) {
			if(mState==DeviceState.Unknown){
				// Ignores taps while an upload is pending, so only one re-bind request runs at a
				// time.
				if(isReBinding) return;
				DeviceRequestUtil.requestUploadDevice(PendingAuditActivity.this, DeviceManager.getDeviceInfoMap(PendingAuditActivity.this), new ResponseCallback() {
					@Override
					public void onSuccess(String s) {
						// code stays 0 when the response cannot be parsed or has no "status", so
						// it falls to the failure toast.
						int code=0;
						String msg="";
						try {
							JSONObject jsonObject=new JSONObject(s);
							if(jsonObject.has("status")){
								code = jsonObject.getInt("status");
							}
							if(jsonObject.has("msg")){
								msg=jsonObject.getString("msg");
							}
						}catch (Exception e){
							DebugLogger.log("EMMRequest",e);
						}
						//为2000代表成功
						if (code == 2000) {
							// On success, marks the first device upload as done and broadcasts an
							// MDM_COMMANDS intent with RESULT_TYPE "PENDING" and RESULT_PARAM
							// false.
							DeviceManager.setFirstUploadDeviceInformation(PendingAuditActivity.this,false);
							Intent mIntent=new Intent("com.velnevik.seldarex.emm.mdm.MDM_COMMANDS");
							mIntent.putExtra("RESULT_TYPE", "PENDING");
							mIntent.putExtra("RESULT_PARAM", false);
							LocalBroadcastManager.getInstance(PendingAuditActivity.this).sendBroadcast(mIntent);
						}else if(code==6626||code==6627||code==6628){
							EMMDialog.showActionDialog(PendingAuditActivity.this, msg, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(2000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											MDMUtils.stopMDMService(PendingAuditActivity.this);
										}
									}).start();
								}
							});
						} else {
							// Falls back to the local binding-failed text when the server sent no
							// message.
							if(TextUtils.isEmpty(msg)){
								msg = getResources().getString(R.string.emm_mdm_device_binding_failed);
							}
							Toast.makeText(PendingAuditActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						// Cleared only after the response is fully handled, so a new tap waits for
						// it.
						isReBinding=false;
					}

					@Override
					public void onError(int errorCode) {
						isReBinding=false;
					}

					@Override
					public void onStart() {
						isReBinding=true;
					}
				});
			}else if(mState==DeviceState.Refused){
				LocalBroadcastManager.getInstance(PendingAuditActivity.this).sendBroadcast(new Intent("emm_logout"));
			} else if (mState == DeviceState.PreEntry) {
				LocalBroadcastManager.getInstance(PendingAuditActivity.this).sendBroadcast(new Intent("emm_logout"));
			}else {
				// Every state other than Unknown, Refused and PreEntry, including the pending
				// states, ends up here.
				LocalBroadcastManager.getInstance(PendingAuditActivity.this).sendBroadcast(new Intent("emm_out_of_date"));
			}
		} else if (id == R.id.logout_button) {
			// Asks for confirmation before the logout request is sent.
			EMMDialog.showActionDialog(PendingAuditActivity.this, getString(R.string.switch_note), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					logoutDevice();
				}
			});
		}
	}

	private void logoutDevice() {
		// onStart shows a progress dialog that each result callback cancels. onSuccess and onError
		// both end in the logout dialog, whose confirm broadcasts "emm_logout". onFailure only
		// shows a failure prompt, so the user stays on this screen.
		EMMDeviceManager.requestDeviceLogout(PendingAuditActivity.this, EMMInternalUtil.getDeviceID(this), Constants.EMMPhoneType.PHONE_TYPE , new EMMCallback() {
			@Override
			public void onStart() {
				DialogUtil.getInstance().showProgressDialog(PendingAuditActivity.this);
			}

			@Override
			public void onSuccess(EMMEntity emmEntity) {
				if(PendingAuditActivity.this == null) return;
				DialogUtil.getInstance().cancelProgressDialog();
				DialogUtil.showToast(PendingAuditActivity.this, getString(R.string.logout_device_success));
				if(mLogoutDialog == null || !mLogoutDialog.isShowing() ){
					mLogoutDialog = EMMDialog.showDialog(PendingAuditActivity.this, getString(R.string.device_state_logout) , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LocalBroadcastManager.getInstance(PendingAuditActivity.this).sendBroadcast(new Intent("emm_logout"));
						}
					},true);
					// Hands the dialog to the shared EMMLogoutDialogUtil instance.
					EMMLogoutDialogUtil.getInstance().setDialog(mLogoutDialog);
					}
				}

			@Override
			public void onFailure(int code, String message) {
				DialogUtil.getInstance().cancelProgressDialog();
				EMMDialog.showFailurePromptDialog(PendingAuditActivity.this, code, message);
			}

			@Override
			public void onError(String errorInfo) {
				if(PendingAuditActivity.this == null) return;
				DialogUtil.getInstance().cancelProgressDialog();
				// On error the error text gets its own dialog, and the logout dialog is shown on
				// top of it.
				EMMDialog.showDialog(PendingAuditActivity.this, errorInfo);
				if(mLogoutDialog == null || !mLogoutDialog.isShowing()){
				  mLogoutDialog = EMMDialog.showDialog(PendingAuditActivity.this, getString(R.string.device_state_logout) , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LocalBroadcastManager.getInstance(PendingAuditActivity.this).sendBroadcast(new Intent("emm_logout"));
					}
				},true);
				EMMLogoutDialogUtil.getInstance().setDialog(mLogoutDialog);
			}
			}
		});
	}

	/**
	 * Handles only "emm_finish_activity" and finishes the activity unless it is already finishing;
	 * other or empty actions are ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				switch (action) {
				// 关闭当前Activity
				case "emm_finish_activity":
					if (PendingAuditActivity.this != null && !PendingAuditActivity.this.isFinishing()) {
						PendingAuditActivity.this.finish();
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
