/*
 * Shows the MDM screen with two status rows, one for the link to the MDM server and one for
 * device-admin activation, and lets the user activate, deactivate or connect. initView binds the
 * view fields in onCreate, and the state setters write into those fields, so they rely on initView
 * having run first. onResume re-reads both states and, when isUseICMDM() is set, registers
 * mdmStatusListener, which onPause removes under the same flag, so listener updates arrive only
 * while the screen is in front. A connect tap shows a progress dialog and passes a callback whose
 * integer state showNotice applies on the UI thread.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.base.action.IEMMMDMConnectionStateCallback;
import com.lanretia.base.listener.EMMMDMStatusListener;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMMDMStatusManager;
import com.lanretia.base.util.EMMMdmAidlUtil;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.https.util.NetWorkUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.sdktools.EMMClient;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;

/**
 * MDM安全联接界面
 */

public class EMMMdmActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Exactly one of mActivation and mDeactivate is visible at a time; setDeviceManagerAdminState
	 * picks which one from the live activation state.
	 */
	private TextView mActivation;// txtview区域（激活）
	private TextView mDeactivate;// txtview区域（取消激活）
	private ImageView mMdmAssistIcon;
	private TextView mMdmAssistVersion;
	private TextView mServerState,mManagerState;
	private Button mConnectBtn;// 连接按钮
	private ImageView mServerIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_mdm);
		showBackButton();
		initView();
	}

	private void initView() {
		setTitle(getResources().getString(R.string.emm_secure_mdm_state));

		mServerIcon = (ImageView) findViewById(R.id.emm_mdm_iv_server_icon);

		mServerState = (TextView) findViewById(R.id.emm_mdm_tv_server_state);
		mManagerState = (TextView) findViewById(R.id.emm_mdm_tv_manager_state);

		mActivation = (TextView) findViewById(R.id.emm_mdm_bt_activation);
		mDeactivate = (TextView) findViewById(R.id.emm_mdm_bt_deactivate);

		mConnectBtn = (Button) findViewById(R.id.emm_mdm_bt_connect);

		mMdmAssistIcon = (ImageView) findViewById(R.id.emm_mdm_assist_icon);
		mMdmAssistVersion = (TextView) findViewById(R.id.emm_mdm_assist_state);

		mActivation.setOnClickListener(this);
		mDeactivate.setOnClickListener(this);

		mConnectBtn.setOnClickListener(this);
		// The admin row and its divider are hidden when device-manager checking is off, but the
		// activate and deactivate views are still wired and updated.
		if (EMMInitSettingUtil.getInstance().getInitSettings().isOpenDeviceManagerCheck()) {
			findViewById(R.id.emm_mdm_state_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.emm_mdm_state_line).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.emm_mdm_state_layout).setVisibility(View.GONE);
			findViewById(R.id.emm_mdm_state_line).setVisibility(View.GONE);
		}
		EMMMdmAidlUtil.getAsInterface();
		String versionName = PackageUtil.getVersionName(this,"com.lanretia.appiron.mdmassist");
		mMdmAssistVersion.setText("版本："+versionName);

		if(EMMInitSettingUtil.getInstance().getInitSettings().isShowInstallMDMAssist()){
			mMdmAssistIcon.setImageResource(R.drawable.emm_mine_icon_checked);
			mMdmAssistVersion.setVisibility(View.VISIBLE);
			findViewById(R.id.emm_mdm_assist_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.emm_mdm_assist_line).setVisibility(View.VISIBLE);
		}else{
			mMdmAssistIcon.setImageResource(R.drawable.emm_mine_icon_exclaimation);
			mMdmAssistVersion.setVisibility(View.GONE);
			findViewById(R.id.emm_mdm_assist_layout).setVisibility(View.GONE);
			findViewById(R.id.emm_mdm_assist_line).setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.emm_mdm_bt_activation) {
			// 激活
			if (!MDMUtils.isDeviceManagerActivated(this)) {
				MDMUtils.activateDeviceManager(this);
			}
		} else if (i == R.id.emm_mdm_bt_deactivate) {
			MDMUtils.inactivateDeviceManager(getApplicationContext());
			// The new state is not read back straight away; the runnable is posted on the tapped
			// view, so it runs on the UI thread, where the views may be touched.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDeviceManagerAdminState();
				}
			}, 1000);//1秒后刷新激活状态
		} else if (i == R.id.emm_mdm_bt_connect) {
			// Without a network only a toast is shown: no dialog opens and no connect call is
			// made.
			if (!NetWorkUtil.isNetworkConnected(this)) {
				DialogUtil.showToast(this, getString(R.string.no_network_prompt));
			} else {
				// The progress dialog is dismissed in mdmStatusListener when isUseICMDM() is true,
				// and in the connection callback once a final state (1, 2, 5 or 6) arrives.
				DialogUtil.getInstance().showProgressDialog(this);
				EMMClient.getInstance().getAction().connectMDMServer(getApplicationContext(), new IEMMMDMConnectionStateCallback() {
					@Override
					public void connectionStateCallback(final int state) {
						DebugLogger.log(Log.DEBUG,"EMMMdmActivity", "connectionStateCallback state:" + state);
						// This code does not fix the callback's thread, so the dialog and views
						// are touched only inside runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Any other state, such as 3 or 4, leaves the dialog showing, and
								// showNotice ignores it, so the screen waits for a later callback.
								if (state == 1 || state == 2 || state == 5 || state == 6) {
									DialogUtil.getInstance().cancelProgressDialog();
								}
								showNotice(state);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Maps a connection state to the UI: 1 marks the server connected, 2 toasts and marks it
	 * disconnected, 5 and 6 only toast and leave the server row as it was, and any other value
	 * does nothing.
	 */
	private void showNotice(int state) {
		switch (state) {
			case 1:// 已连接
				setServerConnectionState(true);
				break;
			case 2:// 连接失败
				DialogUtil.showToast(this, getResources().getString(R.string.emm_setting_startup_failed));
				setServerConnectionState(false);
				break;
			case 5:// 上传设备信息失败
				DialogUtil.showToast(this, getResources().getString(R.string.emm_setting_upload_device_information_failed));
				break;
			case 6:// 上传设备信息超时
				DialogUtil.showToast(this, getResources().getString(R.string.emm_setting_upload_device_information_timeout));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMDMState();
		if(EMMInitSettingUtil.getInstance().getInitSettings().isUseICMDM()){
			EMMMDMStatusManager.getInstance().addListener(mdmStatusListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(EMMInitSettingUtil.getInstance().getInitSettings().isUseICMDM()){
			EMMMDMStatusManager.getInstance().removeListener(mdmStatusListener);
		}
	}

	/**
	 * Both result callbacks dismiss the progress dialog and redraw the server row, so
	 * isSocketConnectSuccess(false) brings the connect button back; connectting() is empty, so an
	 * in-progress report leaves the screen unchanged.
	 */
	private EMMMDMStatusListener mdmStatusListener=new EMMMDMStatusListener() {
		@Override
		public void onlineSuccess() {
			DialogUtil.getInstance().cancelProgressDialog();
			setServerConnectionState(true);
		}

		@Override
		public void isSocketConnectSuccess(boolean result) {
			DialogUtil.getInstance().cancelProgressDialog();
			setServerConnectionState(result);
		}

		@Override
		public void connectting() {

		}
	};

	/**
	 * Refreshes both rows from current values; the server row takes MDMUtils.isMDMConnecting(),
	 * and true is drawn as the connected state.
	 */
	private void getMDMState() {
		setServerConnectionState(MDMUtils.isMDMConnecting());
		setDeviceManagerAdminState();
	}

	/**
	 * 设置与服务器联接状态
	 *
	 * @param isSuccess
	 */
	private void setServerConnectionState(boolean isSuccess) {
		// True hides the connect button and shows the checked icon; false does the reverse and
		// sets the exclamation drawable on the icon it has just hidden.
		if (isSuccess) {
			mServerState.setText(getString(R.string.emm_secure_mdm_state_connecting));
			mServerIcon.setImageDrawable(getResources().getDrawable(R.drawable.emm_mine_icon_checked));
			mConnectBtn.setVisibility(View.GONE);
			mServerIcon.setVisibility(View.VISIBLE);
			mServerState.setTextColor(getResources().getColor(R.color.light_gray_text_color));
		} else {
			mConnectBtn.setVisibility(View.VISIBLE);
			mServerIcon.setVisibility(View.GONE);
			mServerState.setText(getString(R.string.emm_secure_mdm_state_unconnected));
			mServerState.setTextColor(getResources().getColor(R.color.leftslide_red_text_color));
			mServerIcon.setImageDrawable(getResources().getDrawable(R.drawable.emm_mine_icon_exclaimation));
		}
	}

	/**
	 * 设置激活管理员状态
	 */
	private void setDeviceManagerAdminState() {
		if (MDMUtils.isDeviceManagerActivated(this)) {
			mManagerState.setText(getString(R.string.emm_secure_mdm_activation));
			mManagerState.setTextColor(getResources().getColor(R.color.light_gray_text_color));
			mActivation.setVisibility(View.GONE);
			mDeactivate.setVisibility(View.VISIBLE);
		} else {
			mManagerState.setText(getString(R.string.emm_secure_mdm_non_activation));
			mManagerState.setTextColor(getResources().getColor(R.color.leftslide_red_text_color));
			mActivation.setVisibility(View.VISIBLE);
			mDeactivate.setVisibility(View.GONE);
		}
	}

	/**
	 * 启动跳转到EMMMdmActivity
	 * @param context
	 */
	public static void launch(Context context) {
		// FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an Activity, such
		// as the application context.
		Intent intent = new Intent(context, EMMMdmActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 跳转到EMMMdmActivity
	 * @param context
	 * @param title
	 */
	public static void launch(Context context, String title) {
		// This overload adds the title extra but sets no NEW_TASK flag, so it needs an Activity
		// context.
		Intent intent = new Intent(context, EMMMdmActivity.class);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

}
