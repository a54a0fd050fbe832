/*
 * Lets a user confirm their account password to set or change the app lock, and checks it against
 * a server verify endpoint. initView builds the screen, reads display text, colours and the
 * endpoint from app config, and decides whether an existing lock password must be verified again
 * first. The confirm button and the keyboard Done action both go through sendRequest. When logged
 * in, sendRequest verifies at once; otherwise it logs in first. The server answer goes to
 * verifyResult, which keeps the failure counter and the re-verify flag across attempts and reports
 * outcomes through the LockCallback given to setCallBack.
 */
package com.velnevik.icolleague2.iclogin.fragment;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.iclogin.R;
import com.velnevik.icolleague2.iclogin.request.PasswordVerifyRequest;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.fragment.LockBaseSetFragment;
import com.velnevik.icolleague2.loginBase.util.ICLockManager;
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
import com.velnevik.ui.pattern.LockCache;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Every use of callBack is null-checked, so if setCallBack is never called, success and lockout
 * are not reported.
 */
public class LockPasswordSetFargment extends LockBaseSetFragment {
    /**
     * 请求的接口地址
     */
    private String apiUrl;
    private EditText mEditTextPwd;
    private TextView mConfirmTv;
    /**
     * Counts failed verifications across both phases. Only the values 0 to 2 are reached, and a
     * failure while it is already 2 ends the attempts.
     */
    private int mUnlockCount;
    private TextView mUserNameTv;
    private Activity mActivity;
    //用于修改密码的时候判断是否需要验证老密码
    private boolean mNeedVerifyPreviousPassword = false;
    /**
     * Cached user id read in initView. It keys the stored lock password in LockCache and is passed
     * to setPin.
     */
    private String mUserId;
    private LockCallback callBack;
    /**
     * Hint texts by key from the user hint XML; only the "password" entry is read here.
     */
    private Map<String, String> mapHint = new HashMap<>();
    /**
     * Set from the "isUnVerifyOld" fragment argument. When true, the old-password check is skipped
     * even if a lock password is cached.
     */
    private boolean isUnVerifyOld;
    private RelativeLayout bottomLayout;
    /**
     * Created in initView and cleared in onDestroyView, so the delayed keyboard task cannot touch
     * a destroyed view.
     */
    private Handler handler;

    @Override
    public void setCallBack(LockCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the PackageUtils version lookup in initView, which runs later from
        // onCreateView.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_login_lock_pwd_set, container, false);
        initView(rootView);
        initListener();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Drops the pending 400 ms keyboard runnable if the view goes away before it fires.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void initListener() {
        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(mEditTextPwd.getText().toString());
            }
        });
        mEditTextPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendRequest(mEditTextPwd.getText().toString());
                }
                // Returning false lets the editor's default Done handling go on after the request
                // starts.
                return false;
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        mEditTextPwd = (EditText) rootView.findViewById(R.id.dynameic_user_pwd_et);
        mConfirmTv = (TextView) rootView.findViewById(R.id.pin_dynamicpwd_confirm_tv);
        mUserNameTv = (TextView) rootView.findViewById(R.id.dynameic_user_name_tv);
        mPromptView = (TextView) rootView.findViewById(R.id.prompt_tv);
        versionTv = (TextView) rootView.findViewById(R.id.curr_version);
        versionTv.setText("V" + PackageUtils.getVersionName(mActivity));
        versionTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.set_password_bottom_layout);
        // A failure reading the user name is caught, so a cache error leaves the label unchanged
        // instead of stopping initView.
        try {
            mUserNameTv.setText(CacheUtil.getInstance().getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        mapHint = parseXmlFile.getUserHint(getActivity());
        // getArguments() must not be null, so this fragment has to be created with an arguments
        // bundle.
        isUnVerifyOld = getArguments().getBoolean("isUnVerifyOld");
        mUserId = CacheUtil.getInstance().getUserId();
        Button setLockTypeBtn = (Button) rootView.findViewById(R.id.setting_change_pwd_type);
        setLockTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(), callBack);
            }
        });
        Button resetSetting = (Button) rootView.findViewById(R.id.setting_reset);
        // One try covers all config reads. If the colour string fails Color.parseColor, the
        // exception also skips the config texts and the apiUrl lookup below, so apiUrl stays null.
        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                int textColor = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                resetSetting.setTextColor(textColor);
                setLockTypeBtn.setTextColor(textColor);
            }
            PinConfigBean pinConfigBean = parseXmlFile.parsePinConfigBeanXml(getActivity());
            if (!TextUtils.isEmpty(pinConfigBean.unlockText)) {
                resetSetting.setText(pinConfigBean.unlockText);
            }
            if (!TextUtils.isEmpty(pinConfigBean.settingLockRightText)) {
                setLockTypeBtn.setText(pinConfigBean.settingLockRightText);
            }
            if (pinConfigBean.pinList != null) {
                // Scans every entry; if several share the id, the apiUrl of the last one wins.
                for (int i = 0; i < pinConfigBean.pinList.size(); i++) {
                    if (TextUtils.equals(pinConfigBean.pinList.get(i).id, "icolleague2.0-password")) {
                        apiUrl = pinConfigBean.pinList.get(i).apiUrl;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(mapHint.get("password"))) {
            mEditTextPwd.setHint(mapHint.get("password"));
            showPrompt(mapHint.get("password"), false);
        }
        //首先判断登录的时候有没有设置过密码,再根据需要判断是否需要验证锁屏密码
        if (!isUnVerifyOld && !TextUtils.isEmpty(LockCache.getPassword(getContext(), mUserId))) {
            showPrompt(mapHint.get("password"), false);
            mNeedVerifyPreviousPassword = true;
            bottomLayout.setVisibility(View.GONE);
        } else {
            mNeedVerifyPreviousPassword = false;
            bottomLayout.setVisibility(View.VISIBLE);
        }
        //弹起软键盘
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                mEditTextPwd.setFocusable(true);
                mEditTextPwd.setFocusableInTouchMode(true);
                mEditTextPwd.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mEditTextPwd, 0);
                }
            }
        }, 400);
    }

    private void sendRequest(String pwd) {
        // An empty entry sends nothing. It only toasts the field hint, or the default password
        // hint string when the hint is empty.
        if (TextUtils.isEmpty(pwd)) {
            String hintStr = mEditTextPwd.getHint().toString();
            pwd = TextUtils.isEmpty(hintStr) ? getString(R.string.loginBase_hint_password_text) : hintStr;
            Toast.makeText(getContext(), pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        // A logged-in user is verified at once; otherwise loginIc logs in first and runs
        // verification on success.
        if (CacheUtil.getInstance().isLogin()) {
            requestVerify(pwd);
        } else {
            loginIc(CacheUtil.getInstance().getUserName(), pwd);
        }

    }

    /**
     * Handles one verification outcome in either phase. Failures at count 0 and 1 raise the count
     * and show 3 minus the new count as chances left (2, then 1). A third failure, with the count
     * at 2, clears the cached lock password and asks the caller to log in again.
     */
    private void verifyResult(boolean result) {
        if (mNeedVerifyPreviousPassword) {
            // Passing the old-password check switches to set mode: the field is cleared, the
            // bottom buttons appear, the lock type dialog opens and the counter goes back to 0.
            if (result) {
                mEditTextPwd.setText("");
                mNeedVerifyPreviousPassword = false;
                bottomLayout.setVisibility(View.VISIBLE);
                ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(), callBack);
                mUnlockCount = 0;
            } else {
                if (mUnlockCount < 2) {
                    //未大于最大输入次数
                    mUnlockCount++;
                    showPrompt(String.format(getActivity().getString(R.string.loginBase_label_ic_chance_count),
                            (3 - mUnlockCount)), true);
                    mEditTextPwd.setText("");
                } else {
                    if (!TextUtils.isEmpty(mUserId)) {
                        LockCache.resetPassWord(getActivity(), mUserId);
                    }
                    if (callBack != null) {
                        callBack.verifyFailAndLoginAgain();
                    }
                }
            }
        } else if (result) {
            // In set mode, a success hands setPin the encrypted current field text, not the string
            // sent to the server. The counter is not reset on this path.
            if (callBack != null) {
                callBack.setPin(mUserId, JQEncrypt.encrypt(mEditTextPwd.getText().toString()));
            }
        } else {
            if (mUnlockCount < 2) {
                //未大于最大输入次数
                mUnlockCount++;
                showPrompt(String.format(getActivity().getString(R.string.loginBase_label_ic_chance_count),
                        (3 - mUnlockCount)), true);
                mEditTextPwd.setText("");
            } else {
                if (!TextUtils.isEmpty(mUserId)) {
                    LockCache.resetPassWord(getActivity(), mUserId);
                }
                if (callBack != null) {
                    callBack.verifyFailAndLoginAgain();
                }
            }
        }
    }

    private void requestVerify(final String pwd) {
        // With no connection, only a toast is shown; no request is made and no attempt is counted.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            DialogUtil.getInstance().showProgressDialog(getActivity());
            // apiUrl comes from initView and may be null if no config entry with the expected id
            // was found.
            NetWork.getInstance().sendRequest(new PasswordVerifyRequest(CacheUtil.getInstance().getUserName(), pwd, apiUrl), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... tag) {
                    // The network callback may arrive after the fragment is detached, so it
                    // returns before touching the activity.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    // The outer code is the result of the call itself, and the
                                    // nested data.code is the password check. Both are compared
                                    // with the text "1000", so they match only as equal strings.
                                    Object code = object.get("code");
                                    if (String.valueOf(1000).equals(code)) {
                                        //若code为1000，解析data中的code:如果code为'1000'则校验通过；否则弹出data中message
                                        JSONObject jsonObject = new JSONObject(object.getString("data"));
                                        String message = jsonObject.getString("message");
                                        if (String.valueOf(1000).equals(jsonObject.get("code"))) {
                                            verifyResult(true);
                                        } else {
                                            verifyResult(false);
                                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (String.valueOf(1011).equals(code)) {
                                        //重新登录
                                        loginIc(CacheUtil.getInstance().getUserName(), pwd);
                                    } else {
                                        //其他失败就弹出提示
                                        verifyResult(false);
                                        Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // A malformed body only dismisses the dialog; it neither
                                    // counts a failure nor reports success.
                                    e.printStackTrace();
                                    DialogUtil.getInstance().cancelProgressDialog();
                                }
                            } else {
                                // An empty body is treated the same way: the dialog closes and no
                                // attempt is counted.
                                DialogUtil.getInstance().cancelProgressDialog();
                            }
                        }
                    });
                }

                @Override
                public void fail(int code, String errorMessage, Object... tag) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A transport failure only dismisses the dialog, with no toast and
                                // no counted attempt.
                                DialogUtil.getInstance().cancelProgressDialog();
                            }
                        });
                    }

                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void loginIc(String userName, final String pwd) {
        // The activity check is needed because this also runs from the verify callback when the
        // server answers 1011.
        if (getActivity() != null) {
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                DialogUtil.getInstance().showProgressDialog(getActivity());
                // Login runs only when a message controller exists; without one, no login callback
                // follows.
                if (ICContext.getInstance().getMessageController() != null) {
                    ICContext.getInstance().getMessageController().loginIC(userName, pwd, new ICLoginCallback() {
                        // After login, verification starts again with the current field text, and
                        // requestVerify shows its own progress dialog.
                        @Override
                        public void loginSuccess() {
                            //登陆成功，重新调用密码校验接口
                            requestVerify(mEditTextPwd.getText().toString());
                        }

                        @Override
                        public void loginFail(final String errorMsg) {
                            // The failure callback hops to the UI thread to dismiss the dialog and
                            // show the server's error text, and it skips this if the fragment has
                            // already been detached.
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

            } else {
                // Shows the no-network toast on the UI thread; nothing is sent and no attempt is
                // counted.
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
