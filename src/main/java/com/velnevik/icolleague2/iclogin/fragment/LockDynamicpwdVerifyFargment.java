/*
 * Runs an unlock screen where the user enters an account password and a dynamic password, and
 * reports a successful check through the lock callback. onCreateView binds views, wires listeners
 * and then loads config and arguments. The confirm button and the keyboard's Done action both lead
 * into sendRequest. sendRequest checks both fields, then either posts a verify request when
 * already logged in or first logs in through the message controller, whose success calls
 * sendRequest again. The reset button offers to wipe cached data and restart at the login screen.
 */
package com.velnevik.icolleague2.iclogin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.iclogin.R;
import com.velnevik.icolleague2.iclogin.activity.LoginActivity;
import com.velnevik.icolleague2.iclogin.request.DynamicpwdVerifyRequest;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.fragment.LockBaseVerifyFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinConfigBean;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class LockDynamicpwdVerifyFargment extends LockBaseVerifyFragment {
	private Button mResetBtn;
	private TextView mConfirmTv;

	/**
	 * mEditText holds the dynamic password; mEditTextPwd holds the account password, which is
	 * filled in and hidden when it comes from login.
	 */
	private EditText mEditText, mEditTextPwd;

	/**
	 * Read from the arguments; when true, a successful check also stores the pattern lock as open
	 * with password "1" for mUserId.
	 */
	private boolean isFormLogin;
	private TextView mUserNameTv;
	private String mUserId;
	private Activity mActivity;
	private LockCallback callBack;
	/**
	 * Hint texts from ParseXmlFile keyed by field name; only the "password" key is used, to
	 * replace the password field's hint.
	 */
	private Map<String, String> mapHint = new HashMap<String, String>();

	@Override
	public void setCallBack(LockCallback callBack) {
		// Without a callback, a successful check still saves the LockCache values when isFormLogin
		// is set, but no callback is told.
		this.callBack = callBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onCreate runs before onCreateView, and initView reads the version name
		// through this activity.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				R.layout.fragment_login_lock_dynamic_verify, container, false);
		// initView must run first, since initListener and initData use the views it looks up.
		initView(view);
		initListener();
		initData();
		return view;
	}

	private void initListener() {
		mResetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetPwd();

			}
		});

		mConfirmTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest(mEditText.getText().toString());
			}
		});

		mEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							sendRequest(mEditText.getText().toString());
						}
						// Returning false leaves the keyboard's default handling of the action in
						// place after sendRequest runs.
						return false;
					}
				});

	}

	@Override
	protected void initView(View view) {
		mEditText = (EditText) view
				.findViewById(R.id.setting_pin_et_group1_item1);

		mEditTextPwd = (EditText) view.findViewById(R.id.dynameic_user_pwd_et);
		mResetBtn = (Button) view.findViewById(R.id.setting_forget_pwd);
		mConfirmTv = (TextView) view
				.findViewById(R.id.pin_dynamicpwd_confirm_tv);
		mUserNameTv = (TextView) view.findViewById(R.id.dynameic_user_name_tv);
		// mPromptView and versionTv are inherited from LockBaseVerifyFragment and are assigned
		// here.
		mPromptView = (TextView) view.findViewById(R.id.prompt_tv);
		versionTv = (TextView) view.findViewById(R.id.curr_version);
		
		versionTv
				.setText("V" + PackageUtils.getVersionName(mActivity));
		// 设置下划线
		versionTv.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);

		try {
			mUserNameTv.setText(CacheUtil.getInstance()
					.getUserName());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initData() {
		ParseXmlFile parse=new ParseXmlFile();
		mapHint = parse.getUserHint(getActivity());
		
		// getArguments() must not be null; both the "isFormLogin" flag and the "password" string
		// come from it, and a missing flag reads as false.
		isFormLogin = getArguments().getBoolean("isFormLogin");
		mUserId = CacheUtil.getInstance().getUserId();
		mResetBtn.setVisibility(View.VISIBLE);

		
		// If Color.parseColor rejects the colour string, it throws here, and the unlockText
		// override below is skipped as well.
		try {
			if(!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))){
			int	unlockTextColor=Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
			mResetBtn.setTextColor(unlockTextColor);
			}
			
			PinConfigBean bean = parse.parsePinConfigBeanXml(getActivity());
			if(!TextUtils.isEmpty(bean.unlockText)){
				mResetBtn.setText(bean.unlockText);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!TextUtils.isEmpty(mapHint.get("password"))){
			mEditTextPwd.setHint(mapHint.get("password"));
		}
		
		String pwd = getArguments().getString("password");
		// 是从登录进来的，密码已传入
		if (isFormLogin && !TextUtils.isEmpty(pwd)) {
			mEditTextPwd.setText(pwd);
			mEditTextPwd.setVisibility(View.GONE);
			// 直接弹出键盘
			Handler handler = new Handler();
			// The 400 ms delay runs after the view is set up; the null check skips focusing if the
			// fragment has been detached by then.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					mEditText.setFocusable(true);
					mEditText.setFocusableInTouchMode(true);
					mEditText.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputManager != null)
						inputManager.showSoftInput(mEditText, 0);

				}
			}, 400);

		} else {
			mPromptView.setText(R.string.init_hint_dyamic_pwd);
			// 直接弹出键盘
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					mEditTextPwd.setFocusable(true);
					mEditTextPwd.setFocusableInTouchMode(true);
					mEditTextPwd.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputManager != null)
						inputManager.showSoftInput(mEditTextPwd, 0);

				}
			}, 400);

		}
	}
	@Override
	public void forgetPwd() {
		// Confirming clears both the pattern lock cache and the user cache, opens LoginActivity in
		// a fresh task and finishes this activity; cancelling only dismisses the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setTitle(R.string.base_dialog_warnning);
		builder.setMessage(R.string.init_hint_dynamic_login_again);
		builder.setPositiveButton(R.string.base_label_sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LockCache.clearData(mActivity);
						CacheUtil.getInstance().clearData();
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						mActivity.finish();

					}
				});
		builder.setNegativeButton(R.string.base_label_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * pwd is the dynamic password from mEditText; the account password is read from mEditTextPwd
	 * even when that field is hidden.
	 */
	private void sendRequest(final String pwd) {
		
		final String passWord=mEditTextPwd.getText().toString().trim();
		// The account password is checked first, so when both are empty only its hint is shown;
		// the default string is used when the field has no hint.
		if(TextUtils.isEmpty(passWord)){
			String mHintPW = mEditTextPwd.getHint().toString();
			if(TextUtils.isEmpty(mHintPW)){
				mHintPW=getString(R.string.loginBase_hint_password_text);
			}
			
			Toast.makeText(getContext(), mHintPW, Toast.LENGTH_SHORT).show();
			return ;
		}
		if(TextUtils.isEmpty(pwd)){
			Toast.makeText(getContext(), R.string.init_hint_dyamic_pwd_text, Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// When not logged in, no verify request is sent yet: loginIc logs in, and its success
		// calls this method again.
		if (CacheUtil.getInstance()
				.isLogin()) {
			if(NetWorkUtil.isNetworkConnected(getActivity())){
			DialogUtil.getInstance().showProgressDialog(
					getActivity());
			DynamicpwdVerifyRequest request = new DynamicpwdVerifyRequest(CacheUtil
					.getInstance().getUserName(),
					passWord, pwd);
			NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
				@Override
				public void success(final String responseString, Response response,
						Object... params) {
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty response body only closes the progress dialog and shows no
							// message.
							if (!TextUtils.isEmpty(responseString)) {
								JSONObject dataJson;
								try {
									// The code is compared with equals against the strings "1000"
									// and "1011", so it matches only when sent as a JSON string.
									// On "1011" the dialog stays open while loginIc logs in again
									// and retries.
									dataJson = new JSONObject(responseString);

									// 处理返回成功，code为1000；
									if (String.valueOf(1000).equals(
											dataJson.get("code"))) {
										DialogUtil.getInstance()
										.cancelProgressDialog();
										// The "data" field holds JSON text of its own, so it is
										// parsed a second time to read "message" and "result".
										dataJson = new JSONObject(
												dataJson.getString("data"));
										String message = dataJson
												.getString("message");
										if ("success"
												.equals(dataJson.get("result"))) {
											// 保存手势密码为1，即直接打开手势密码。
											if (isFormLogin) {
												// For example, arriving from login as user u1,
												// success stores the open-pattern flag true and
												// password "1" for u1, and then setPin(u1, "1")
												// passes the same pin to the callback.
												LockCache
														.saveOpenPattern(
																getActivity(),
																mUserId, true);

												LockCache
														.savePassword(
																getActivity(),
																mUserId, "1");
											}
											if (callBack != null) {
												callBack.setPin(mUserId, "1");
											}
										} else {
											Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
										}
									} else if (String.valueOf(1011).equals(
											dataJson.get("code"))) {
										// code为1011时需要重新登录
										loginIc(CacheUtil.getInstance()
												.getUserName(), passWord);
									} else {
										// Any other code closes the dialog and shows the server's
										// message.
										DialogUtil.getInstance()
												.cancelProgressDialog();
										Toast.makeText(
												getContext(),
												dataJson.getString("message"),
												Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									// A JSON error, such as a missing field, only closes the
									// dialog.
									e.printStackTrace();
									DialogUtil.getInstance()
											.cancelProgressDialog();
								}

							} else {
								DialogUtil.getInstance().cancelProgressDialog();
							}

						}
					});
				}

				@Override
				public void fail(int errorCode, String msg, Object... params) {
					// A network failure only closes the progress dialog; errorCode and msg are not
					// shown.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.getInstance().cancelProgressDialog();
							}
						});
					}
					
				}
			});
			}else{
				// When offline while logged in, nothing is sent and no progress dialog opens.
				Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
			}

			
		} else {
			loginIc(CacheUtil.getInstance()
					.getUserName(), passWord);
		}

	}

	private void loginIc(String userName, String password) {
		// Nothing happens when the fragment is detached, or when the message controller is null;
		// no message is shown in either case.
		if(getActivity()!=null){
			if(NetWorkUtil.isNetworkConnected(getActivity())){
				if (ICContext.getInstance().getMessageController()!=null) {
					DialogUtil.getInstance().showProgressDialog(
							getActivity());
					
					if (ICContext.getInstance().getMessageController()!=null) {
						ICContext.getInstance().getMessageController()
								.loginIC(userName, password, new ICLoginCallback() {
									
									// sendRequest runs again with the current dynamic password; a
									// later "1011" reply starts the same login and retry cycle
									// again.
									@Override
									public void loginSuccess() {
										// 发送动态密码
										sendRequest(mEditText.getText()
												.toString());

									}
									
									@Override
									public void loginFail(final String errorMsg) {
										if (getActivity() != null) {
											getActivity().runOnUiThread(
													new Runnable() {
														
														@Override
														public void run() {
															DialogUtil.getInstance().cancelProgressDialog();
															Toast.makeText(getActivity(),
																	errorMsg, Toast.LENGTH_SHORT)
																	.show();
														}
													});
										}
										
									}
								});
					}
				}
			}else{
				// The offline toast is posted through runOnUiThread, so it can be shown whatever
				// thread calls loginIc.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
					}
				});
			}
			
		}
		
		
	}
}
