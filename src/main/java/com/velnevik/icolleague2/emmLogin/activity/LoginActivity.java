/*
 * Drives a login screen where the user enters a username, a password and a graphic captcha through
 * the EMM SDK. Each time the screen resumes, it requests a code list, then fetches a captcha image
 * and the base config; the same two follow-ups run whether that first request succeeds or fails.
 * onLogin checks the input and the network, shows a cancellable progress dialog and calls the SDK
 * login. It turns the result into a Message for mHandler: what 1 on an accepted status, 0 or 400
 * otherwise. goToSetPIN then opens either lock set-up or lock verification, passing along the
 * jqimUserInfo built on success.
 */
package com.velnevik.icolleague2.emmLogin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.base.listener.RequestCodeCallBack;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.config.constant.Constants;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.pin.service.PINManager;
import com.lanretia.pin.service.entity.EMMLockType;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sdktools.EMMClient;
import com.lanretia.sdktools.util.EMMTokenUtil;
import com.lanretia.tools.EMMAuth;
import com.lanretia.tools.EMMRequest;
import com.lanretia.tools.callback.EMMGraphicCodeCallback;
import com.velnevik.icolleague2.base.ICServerSetAcitvity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.KeyboardUtil;
import com.velnevik.icolleague2.emmLogin.R;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.loginBase.activity.LoginBaseActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * Adds captcha handling, keyboard routing and lock-screen hand-off on top of LoginBaseActivity,
 * which supplies the input fields, mHandler and the share-related fields.
 */
public class LoginActivity extends LoginBaseActivity {
	/**
	 * Shows the decoded captcha bitmap, and tapping it fetches a new one.
	 */
	protected ImageView codeIv;
	/**
	 * Shares a slot with codeIv, and showRetry makes exactly one of the two visible.
	 */
	protected TextView mRetryTV;
	/**
	 * Stays null until a login returns an accepted status, and goToSetPIN attaches it only when it
	 * is non-null.
	 */
	protected JQIMUserInfo jqimUserInfo;

	/* (non-Javadoc)
	 * @see com.velnevik.icolleague2.loginBase.activity.LoginBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device-manager check is switched off in the process-wide SDK settings singleton, not
		// only for this activity.
		EMMInitSettingUtil.getInstance().getInitSettings().setOpenDeviceManagerCheck(false);
		//显示验证码
		findViewById(R.id.codeLayout).setVisibility(View.VISIBLE);
		codeIv=(ImageView) findViewById(R.id.iv_code);
		mRetryTV=(TextView) findViewById(R.id.tv_retry);
		mRetryTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGraphicCode();
			}
		});
		codeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGraphicCode();
			}
		});

		// Prefills the username from the SDK first and falls back to the cached name when the SDK
		// value is null or empty.
		String userName= EMMInternalUtil.getUsername(this);
		if (TextUtils.isEmpty(userName)){
			userName= CacheUtil.getInstance().getUserName();
		}
		usernameEditText.setText(userName);
		// The custom hook receives an empty string and the root view, so it can change the layout
		// after the defaults are set.
		if(ICContext.getInstance().getCustomController() != null){
			ICContext.getInstance().getCustomController().customOperate(LoginActivity.this, "", findViewById(R.id.rootView));
		}
	}
	
	@Override
	protected void initListener() {
		// The base listeners are set first, and the setters below then replace any touch or editor
		// listener the base put on these three fields.
		super.initListener();
		//密码登录键盘处理
		passwordEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With the secure keyboard off, the touch returns false so default handling goes
				// on; with it on, the system IME is hidden and the custom keyboard shown, and
				// returning true consumes the touch.
				if(!EMMInitSettingUtil.getInstance().getInitSettings().isOpenSecureKeyborad()){
					//EMM检测系统键盘并隐藏
					KeyboardUtil.hideKeyboard();
					return false;
				}else{
					//EMM弹出键盘
					passwordEditText.requestFocus();
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEditText.getWindowToken(),0);
					KeyboardUtil.showKeyboard(LoginActivity.this, passwordEditText);
					return true;
				}
			}
		});
		//密码登录键盘处理
		usernameEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The username and code fields only hide the custom keyboard and never consume the
				// touch.
				hideKeyboard();
				return false;
			}
		});
		//密码登录键盘处理
		codeEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		usernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true in both branches, so the editor action is always consumed; focus
				// moves to the password field only when the secure keyboard is on.
				if(!EMMInitSettingUtil.getInstance().getInitSettings().isOpenSecureKeyborad()){
					//EMM检测系统键盘并隐藏
					KeyboardUtil.hideKeyboard();
				}else{
					//EMM弹出键盘
					passwordEditText.requestFocus();
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEditText.getWindowToken(),0);
					KeyboardUtil.showKeyboard(LoginActivity.this, passwordEditText);
				}
				return true;
			}
		});
		//验证码回车
		codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// A null event, as with an IME action button, returns false, and a plain Enter is
				// consumed, so Enter in the code field never starts a login.
				if (event == null) {
					return false;
				}
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getGraphicCode and requestBaseConfig run only after this request answers, so on success
		// the code list is stored before they start; on failure the stored list is left as it was.
		EMMRequest.getRejectDoubleCode(this, new RequestCodeCallBack() {
			@Override
			public void onRequestSuccess(List<String> list) {
				EMMSessionManager.getInstance().setCodeList(list);
				//申请验证码
				getGraphicCode();
				//请求EMM基础配置
				requestBaseConfig();
			}

			@Override
			public void onFail(String errrorMsg) {
				//申请验证码
				getGraphicCode();
				//请求EMM基础配置
				requestBaseConfig();
			}
		});
	}

	private void requestBaseConfig() {
		// A failure is only logged, while a success passes the random-keyboard flag, read from the
		// settings after the request, to KeyboardUtil.
		EMMClient.getInstance().getPrivateAction().requestBaseConfig(this, new EMMStateCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFail(int errorCode, String failMsg) {
				DebugLogger.log(3,LoginActivity.class.getSimpleName(), "请求基础配置onFailcode:"+errorCode+" ,failMsg:"+failMsg);
			}

			@Override
			public void onSuccess(String result) {
				//EMM安全键盘乱码
				KeyboardUtil.setRandomKey(EMMInitSettingUtil.getInstance().getInitSettings().isRandomKeyoard());
				DebugLogger.log(Log.INFO,LoginActivity.class.getSimpleName(), "请求基础配置成功"+result);
			}
		});
	}

	@Override
	protected void hideKeyboard() {
		KeyboardUtil.hideKeyboard();
	}
	
	
	/**
	 * 获取图形验证码
	 */
	private void getGraphicCode(){
		// Each fetch hides the keyboard, and the request uses the application context, so the
		// callback holds no reference to the activity through the context it receives.
		hideKeyboard();
		EMMAuth.requestGraphicCode(getApplicationContext(), new EMMGraphicCodeCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(byte[] bytes) {
				try {
					// An empty payload is logged and keeps the old image and the typed code. A
					// non-empty one replaces the image and clears the typed answer, because it
					// belonged to the previous image. decodeByteArray returns null for undecodable
					// bytes, which clears the image view.
					if(bytes.length>0){
						Bitmap bitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						codeIv.setImageBitmap(bitmap);
						codeEditText.setText("");
						showRetry(false);
					}
					else{
						JQIMLogUtil.getInstance().errorLog("LoginActivity  验证码获取失败  byte.length=0");
					}
				} catch (Exception e) {
					e.printStackTrace();
					JQIMLogUtil.getInstance().errorLog("LoginActivity  验证码解析失败 "+e.getMessage()+"\n"+Log.getStackTraceString(e));
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// Failures and errors are only logged, so the old image stays on screen.
				JQIMLogUtil.getInstance().errorLog("LoginActivity  验证码获取失败 onFailure code = "+errorCode+" ; errorMsg = "+errorMsg);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				JQIMLogUtil.getInstance().errorLog("LoginActivity  验证码获取失败 onError code = "+errorCode+" ; errorMsg = "+errorMsg);
			}
		});
		
	}
	/**
	 * 验证码图片或重新获取图片按钮显示
	 * @param b true 显示重新获取按钮，false 显示验证码图片
	 */
	private void showRetry(boolean b){
		// Pass true for the retry text and false for the image; the success path above is the only
		// caller shown.
		if(b){
			mRetryTV.setVisibility(View.VISIBLE);
			codeIv.setVisibility(View.GONE);
		}
		else{
			mRetryTV.setVisibility(View.GONE);
			codeIv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 进入服务器设置
	 */
	protected void startSetServer() {
		// Opens the server settings screen on top of the login screen without finishing it.
		Intent intent = new Intent(this,ICServerSetAcitvity.class);
		startActivity(intent);
	}


	/**
	 * 登录
	 */
	@Override
	protected void onLogin() {
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// The order matters: hide the IME, stop if the base reports empty fields, stop with a
		// toast if offline, and only then read the input.
		if(isTextEmpty()){
			return;
		}
		if (!NetWorkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.base_toast_check_network,Toast.LENGTH_SHORT).show();;
			return;
		}
		final String userName=usernameEditText.getText().toString().trim();
		// The password is trimmed for login, but goToSetPIN later reads the field untrimmed.
		final String password=passwordEditText.getText().toString().trim();
		String code=codeEditText.getText().toString().trim();

		DialogUtil.getInstance().showProgressDialog(this);
		//防止用户取消操作后不断刷新验证码的问题
		DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				codeEditText.setText("");
				getGraphicCode();
			}
		});
		EMMClient.getInstance().getAction().login(this, false, userName, password, code, null, new EMMStateCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFail(int errorCode,final String failMsg) {
				// Dismisses the progress dialog and forwards the failure as what 400, with arg1 as
				// the error code and obj as the message; nothing is sent if mHandler is null.
				DialogUtil.getInstance().cancelProgressDialog();
				JQIMLogUtil.getInstance().errorLog("登录失败 "+" code = "+errorCode+" ; msg = "+failMsg);
				if(mHandler!=null){
					Message message =new Message();
					message.what=400;
					message.obj=failMsg;
					message.arg1=errorCode;
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onSuccess(final String result) {
				// The default text covers a reply that fails to parse or has no "status" field,
				// and gives what 0.
				String toastInfo=getString(R.string.base_toast_request_fail);
				Message msg=new Message();
				try {
					JSONObject obj=new JSONObject(result);
					String returnStatus = obj.getString("status");
					// These three status values count as success: they build the user info, reset
					// BaseDBUtil, cache the device type and ID, and send what 1. For example,
					// {"status":"1234","message":"x"} sends what 0 with obj "x".
					if (TextUtils.equals(returnStatus, "2000")||TextUtils.equals(returnStatus, "6615")|| TextUtils.equals(returnStatus, "6617")) {
						jqimUserInfo=new JQIMUserInfo();
						jqimUserInfo.setToken(EMMTokenUtil.getEMMTokenInfo(LoginActivity.this));
						jqimUserInfo.setUserCode(userName);
						BaseDBUtil.reset();
						CacheUtil.getInstance().setDeviceType(Constants.EMMPhoneType.getType(LoginActivity.this));
						CacheUtil.getInstance().setDeviceID(MDMUtils.getDeviceID(LoginActivity.this));
						msg.what=1;
					} else {
						msg.what=0;
						toastInfo = obj.getString("message");
						msg.obj=toastInfo;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=0;
					msg.obj=toastInfo;
				}
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * 登录成功去处理Pin码设置
	 */
    protected void goToSetPIN() {
		Intent intent = new Intent();
		// When the PIN must be reset, each item with defaultValue "true" calls saveLockType in
		// list order, and unknown ids are skipped.
		if(EMMLoginDataUtil.getInstance(this).isReSetPinPassword()){//如果需要重新设置Pin码，则重新设置
			//首先将数据同步
			List<PinItem> pinList = InitConfig.getInstance().pinList;
			if(pinList!=null && !pinList.isEmpty()){
				for(final PinItem item : pinList){
					//如果是选中的
					if("true".equals(item.defaultValue)){
						switch(item.id){
							case "icolleague2.0-numberpwd"://数字锁
								PINManager.getInstance(this).saveLockType(EMMLockType.NUMBER.getValue());
								break;
							case "icolleague2.0-gesturepwd"://手势
								PINManager.getInstance(this).saveLockType(EMMLockType.PATTERN.getValue());
								break;
							case "icolleague2.0-fingerprint"://指纹
								// Fingerprint falls back to the pattern lock on devices where
								// hasFingerprint is false.
								if(ICBaseDataUtil.hasFingerprint(this)){
									PINManager.getInstance(this).saveLockType(EMMLockType.FINGERPRINT.getValue());
								}else{
									PINManager.getInstance(this).saveLockType(EMMLockType.PATTERN.getValue());
								}
								break;
							case "icolleague2.0-faceidpwd"://人脸识别
								PINManager.getInstance(this).saveLockType(EMMLockType.FACE.getValue());
								break;
						}
					}
				}
			}
			// The set-up action goes to a component in this package and carries the password, the
			// share flag, the share action, the file JSON and the user info, each of the last
			// three only when present.
			intent.setAction(getPackageName() + ".action.EMM_LOCK_SET_ACTION");
			intent.setPackage(getPackageName());
			intent.putExtra("password",  passwordEditText.getText().toString());
			intent.putExtra("jq_from_share", fromShare);
			if(!TextUtils.isEmpty(fromShareAction)){
				intent.putExtra("jq_share_action", fromShareAction);
			}
			if(!TextUtils.isEmpty(filePathJson)){
				intent.putExtra("filePathJson", filePathJson);
			}
			if(jqimUserInfo!=null){
				intent.putExtra("userInfo", jqimUserInfo);//保存个人信息
			}
		}else{
			// The verify action carries no extras.
			intent.setAction(getPackageName() + ".action.EMM_LOCK_VERIFY_ACTION");
		}

		startActivity(intent);
	}
	/**
	 * 显示提示信息
	 * @param warningMessage
	 */
	protected void showWarnDialog(String warningMessage, int tag) {
		// The dialog cannot be dismissed by back or an outside touch, so its single button is the
		// only exit, and it refreshes the captcha and clears the code.
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCanceled(false);
		builder.setCanceledOnTounchOutside(false);

		builder.setGravity(Gravity.CENTER).setLayoutId(R.layout.custom_wrap_content_dialog).setMessageColor("#333333")
				.setMessage(warningMessage).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getGraphicCode();
						codeEditText.setText("");
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request code 123 with "finish" set to true closes this screen; any
		// other result leaves it open.
		if(requestCode==123){
			if(data!=null && data.getBooleanExtra("finish",false)){
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first hides a visible keyboard, and only a second press finishes the activity.
		if(KeyboardUtil.isShowing()){
			hideKeyboard();
		}else{
			finish();
		}
	}
}
