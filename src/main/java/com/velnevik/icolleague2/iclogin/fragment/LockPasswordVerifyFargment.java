/*
 * Shows a lock-screen password prompt, checks the typed password against a remote service and
 * reports the outcome to a LockCallback. onCreateView sets up the views, the listeners and the
 * data, in that order. Tapping confirm or pressing the keyboard's Done key calls sendRequest. A
 * logged-in session goes straight to requestVerify; otherwise loginIc signs in first and then
 * calls requestVerify. The answer ends in verifyResult, which saves the encrypted password on
 * success and, on the third failure, resets the stored password and asks the callback to log in
 * again; forgetPwd instead clears all cached data and restarts LoginActivity.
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
import com.velnevik.icolleague2.iclogin.request.PasswordVerifyRequest;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.fragment.LockBaseVerifyFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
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

/**
 * 密码验证fragment.
 */
public class LockPasswordVerifyFargment extends LockBaseVerifyFragment {

    private TextView mUserNameTv;
    private Activity mActivity;
    private EditText mEditTextPwd;
    private Button mResetBtn;
    private TextView mConfirmTv;
    /**
     * Locked user id read from LockCache in initData; used as the key when the password and the
     * open flag are saved on success.
     */
    private String mUserId;
    /**
     * Failed verifications so far. It starts at 0, is never reset, and reaching 2 makes the next
     * failure final.
     */
    private int mUnlockCount;
    /**
     * Receiver of the success and final-failure events. It may stay null, so every use is
     * null-checked.
     */
    private LockCallback callBack;
    /**
     * Endpoint taken from the pin config entry with id "icolleague2.0-password". It stays null if
     * that entry is missing or parsing failed.
     */
    private String apiUrl;
    /**
     * Hint texts keyed by field name. initData replaces this map with the parsed one, and the
     * "password" entry feeds the input hint and the first prompt.
     */
    private Map<String, String> mapHint = new HashMap<String, String>();

    @Override
    public void setCallBack(LockCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because initView needs it for the version name, and onCreate runs before
        // onCreateView.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login_lock_pwd_verify, container, false);
        // initView must run first, because initListener and initData use the views it looks up.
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
                sendRequest(mEditTextPwd.getText().toString());
            }
        });
        
        // Done submits the same way as the confirm button. Returning false leaves the keyboard's
        // default handling of the action in place.
        mEditTextPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					
					sendRequest(mEditTextPwd.getText().toString());
				}
				return false;
			}
		});
    }

    @Override
    protected void initView(View view) {
        mEditTextPwd = (EditText) view.findViewById(R.id.dynameic_user_pwd_et);
        mResetBtn = (Button) view.findViewById(R.id.setting_forget_pwd);
        mConfirmTv = (TextView) view.findViewById(R.id.pin_dynamicpwd_confirm_tv);
        mUserNameTv = (TextView) view.findViewById(R.id.dynameic_user_name_tv);
        mPromptView = (TextView) view.findViewById(R.id.prompt_tv);
        versionTv = (TextView) view.findViewById(R.id.curr_version);
        // Shows the app version with a leading "V", underlined.
        versionTv.setText("V" + PackageUtils.getVersionName(mActivity));
        versionTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // A cache failure here only leaves the name blank; the exception is printed and ignored.
        try {
            mUserNameTv.setText(CacheUtil.getInstance().getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initData() {
        ParseXmlFile file = new ParseXmlFile();
        mapHint = file.getUserHint(getActivity());
        mUserId = LockCache.getLockUserId(mActivity);
        mResetBtn.setVisibility(View.VISIBLE);
        try {
            // An optional custom colour for the reset button. If Color.parseColor rejects the
            // value, the catch below also skips the unlock text and the apiUrl lookup.
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                int colorInt = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                mResetBtn.setTextColor(colorInt);
            }
            PinConfigBean pinConfigBean = file.parsePinConfigBeanXml(getActivity());
            if(!TextUtils.isEmpty(pinConfigBean.unlockText)){
                mResetBtn.setText(pinConfigBean.unlockText);
            }
            if(pinConfigBean.pinList!=null){
                // Scans every pin entry, so if the id appears twice the last match wins.
                for(int i = 0; i<pinConfigBean.pinList.size(); i++){
                    if(TextUtils.equals(pinConfigBean.pinList.get(i).id, "icolleague2.0-password")){
                        apiUrl = pinConfigBean.pinList.get(i).apiUrl;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The configured hint is used both as the input hint and as a neutral, black prompt.
        if (!TextUtils.isEmpty(mapHint.get("password"))) {
            mEditTextPwd.setHint(mapHint.get("password"));
            showPrompt(mapHint.get("password"), false);
        }
        // Focuses the field and opens the soft keyboard after 400 ms. If the fragment has lost its
        // activity by then, it does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                mEditTextPwd.setFocusable(true);
                mEditTextPwd.setFocusableInTouchMode(true);
                mEditTextPwd.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if(inputManager!=null){
                    inputManager.showSoftInput(mEditTextPwd,0);
                }
            }
        }, 400);
    }

    @SuppressWarnings("deprecation")
	private void sendRequest(String text) {
        // Empty input sends nothing. A toast repeats the field's hint, or the default password
        // hint string when the hint is empty.
        if (TextUtils.isEmpty(text)) {
            String hint = mEditTextPwd.getHint().toString();
            if(TextUtils.isEmpty(hint)){
                hint = getString(R.string.loginBase_hint_password_text);
            }
            Toast.makeText(getContext(),hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // A logged-in session verifies directly. Otherwise loginIc signs in with the cached user
        // name and calls requestVerify only if that succeeds.
        if (CacheUtil.getInstance().isLogin()) {
            requestVerify(text);
        } else {
            loginIc(CacheUtil.getInstance().getUserName(), text);
        }
    }

    private void verifyResult(boolean result) {
        // Closes the progress dialog opened by requestVerify or loginIc.
        DialogUtil.getInstance().cancelProgressDialog();
        if (result) {
            // Marks the lock as open and stores the encrypted password under mUserId. The callback
            // gets the same encrypted value.
            LockCache.saveOpenPattern(getActivity(), mUserId, true);
            LockCache.savePassword(getActivity(), mUserId, JQEncrypt.encrypt(mEditTextPwd.getText().toString()));
            if (callBack != null) {
                callBack.setPin(mUserId, JQEncrypt.encrypt(mEditTextPwd.getText().toString()));
            }
        } else {
            // Each failure first uses up a chance. From 0 the count becomes 1 and the prompt shows
            // 3 - 1 = 2 left; from 1 it becomes 2 and shows 1 left; a third failure finds 2 and
            // takes the final branch.
            if (mUnlockCount < 2) {
                mUnlockCount++;
                showPrompt(String.format(getActivity().getString(R.string.loginBase_label_ic_chance_count), 3 - mUnlockCount), true);
                mEditTextPwd.setText("");
            } else {
                // The user id is read again from LockCache here rather than taken from mUserId.
                String lockPattern = LockCache.getLockUserId(getActivity());
                if (!TextUtils.isEmpty(lockPattern)) {
                    LockCache.resetPassWord(getActivity(), lockPattern);
                }
                if (callBack != null) {
                    callBack.verifyFailAndLoginAgain();
                }
            }
        }
    }

    private void requestVerify(final String text) {
        // Offline, it only shows a toast: no dialog opens and the attempt is not counted.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        } else {
        	DialogUtil.getInstance().showProgressDialog(getActivity());
            // Builds the request from the cached user name, the typed text and the apiUrl resolved
            // in initData.
            NetWork.getInstance().sendRequest(new PasswordVerifyRequest(CacheUtil.getInstance().getUserName(),text ,apiUrl), new NetWorkCallback() {
                @Override
                public void success(final String response, Response res, Object... obj) {
                    // The reply may arrive after the fragment is detached. In that case it is
                    // dropped; otherwise handling is posted to the UI thread.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject dataObj = new JSONObject(response);
                                    // The outer code decides the path: "1000" means the call
                                    // worked and the inner result decides, "1011" means log in
                                    // again, and anything else counts as a failure. The equals
                                    // check matches only when the code is the JSON string "1000",
                                    // not the number.
                                    if (String.valueOf(1000).equals(dataObj.get("code"))) {
                                    	// The "data" field holds a JSON string with its own code
                                    	// and message. The message is read before the inner code
                                    	// is checked, so if it is missing the catch below handles
                                    	// the reply.
                                    	JSONObject user = new JSONObject(dataObj.getString("data"));
                                    	String msg = user.getString("message");
                                    	if(String.valueOf(1000).equals(user.get("code"))){
                                    		verifyResult(true);
                                    	}else{
                                    		verifyResult(false);
                                            Toast.makeText(getContext(),msg , Toast.LENGTH_SHORT).show();
                                    	}
                                    }else if(String.valueOf(1011).equals(dataObj.get("code"))){
                                    	// Re-authenticates and, if that succeeds, repeats the
                                    	// verification; the attempt is not counted. The progress
                                    	// dialog stays up until that second round ends.
                                    	loginIc(CacheUtil.getInstance().getUserName(), text);
                                    }else{
                                    	verifyResult(false);
                                    	String msg = dataObj.getString("message");
                                    	Toast.makeText(getContext(),msg , Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DialogUtil.getInstance().cancelProgressDialog();
                                }
                            } else {
                            	// An empty body is treated like a transport failure: the dialog
                            	// closes and nothing else happens.
                            	DialogUtil.getInstance().cancelProgressDialog();
                            }
                        }
                    });
                }

                @Override
                public void fail(final int httpcode, String error, Object... obj) {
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
        }
    }

    private void loginIc(final String userName, final String password) {
        if (getActivity() == null) {
            return;
        }
        // The offline toast is posted to the UI thread, so this check holds whichever thread calls
        // loginIc.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
        	DialogUtil.getInstance().showProgressDialog(getActivity());
            if (ICContext.getInstance().getMessageController() != null) {
                ICContext.getInstance().getMessageController().loginIC(userName, password, new ICLoginCallback() {
                    @Override
                    public void loginSuccess() {
                        // Verifies whatever the field holds now, not the password passed to
                        // loginIc.
                        requestVerify(mEditTextPwd.getText().toString());
                    }

                    @Override
                    public void loginFail(final String errorMsg) {
                        // Closes the dialog and shows the login error. The failed attempt count is
                        // left unchanged.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    /**
     * Overload taking a string resource. Warnings are red and neutral prompts are black.
     */
    private void showPrompt(int promptId, boolean isWarn) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(promptId);
        if (isWarn) {
            mPromptView.setTextColor(Color.RED);
        } else {
            mPromptView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void showPrompt(String content, boolean isWarn) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(content);
        if (isWarn) {
            mPromptView.setTextColor(Color.RED);
        } else {
            mPromptView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void forgetPwd() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setTitle(R.string.base_dialog_warnning);
        builder.setMessage(R.string.init_hint_dynamic_login_again);
        builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LockCache.clearData(mActivity);
                CacheUtil.getInstance().clearData();
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                mActivity.finish();
            }
        }).setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
