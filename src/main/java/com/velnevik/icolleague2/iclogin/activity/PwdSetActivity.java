/*
 * Sets or resets the login password through SMS verification, then logs the user in and sends them
 * on to the next screen. getVerifyNum asks the server for a code, and a successful reply starts a
 * countdown that MyHandler runs. onSubmit checks the form and sends either a register request or a
 * reset request. A success reply reaches the activity's own callback on the UI thread, which calls
 * login(). login's callback stores the user data and tokens, then posts message 1 (success) or 0
 * (failure) to mHandler. Those callbacks run off the UI thread, so MyHandler does the lock-type
 * setup, navigation and error toasts, and onDestroy nulls mHandler so late results are dropped.
 */
package com.velnevik.icolleague2.iclogin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.iclogin.R;
import com.velnevik.icolleague2.iclogin.bean.LoginBean;
import com.velnevik.icolleague2.iclogin.request.GetSmsNumRequest;
import com.velnevik.icolleague2.iclogin.request.LoginRequest;
import com.velnevik.icolleague2.iclogin.request.RegistRequest;
import com.velnevik.icolleague2.iclogin.request.ResetPwdRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.ui.pattern.LockCache;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 设置登录密码页面
 *
 */
public class PwdSetActivity extends Activity implements NetWorkCallback{
    /**
     * Carries three message kinds: 0 shows a login failure, 1 finishes a login success and 2 is a
     * countdown tick. Most senders check it for null, because onDestroy clears it.
     */
    public MyHandler mHandler;
    private EditText mPhoneNumEt;
    private EditText mVerifyEt;
    private EditText mPwdEt;
    private EditText mPwdEt2;
    private Button mSubmitBtn;
    private TextView mGetVerifyTv;
    private TextView mTitleTv;
    private TextView mBackTv;
    private TextView mTypeTagTv;
    /**
     * Read from the "forgetPwd" extra; when true, onSubmit always sends ResetPwdRequest whatever
     * the app type.
     */
    private boolean forGetPwd;
    /**
     * Also passed on to the share screen or LockSetActivity after login.
     */
    private boolean fromShare;//是否从分享跳转过来，登录成功后跳转到分享页面
    /**
     * Never parsed here; it is only passed on as the "filePathJson" extra to the screen opened
     * after login.
     */
    private String filePathJson;
    private TextView versionTv;

    /**
     * Resolves the main screen by an implicit action built from this app's package name; if no
     * activity answers it, the exception is caught and printed and this screen stays.
     */
    private void goToMainActivity() {
        try {
            Intent mIntent = new Intent();
            mIntent.setAction(getPackageName() + ".action.MAIN_ACTION");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        ICViewUtil.setStatusBarTranslucentFullScreen(this,findViewById(R.id.status_layout),true);
        mHandler = new MyHandler(this);
        findViews();
        initData();
        initListener();
    }

    private void findViews(){
        mPhoneNumEt = (EditText) findViewById(R.id.phone_et);
        mVerifyEt = (EditText) findViewById(R.id.verify_et);
        mPwdEt = (EditText) findViewById(R.id.pwd_et);
        mPwdEt2 = (EditText) findViewById(R.id.pwd2_et);
        mSubmitBtn = (Button) findViewById(R.id.login_btn);
        mGetVerifyTv = (TextView) findViewById(R.id.verify_tv);
        mTypeTagTv = (TextView) findViewById(R.id.type_tag_tv);
        versionTv = (TextView) findViewById(R.id.curr_version);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
    }

    private void initData(){
        mBackTv.setVisibility(View.VISIBLE);
        versionTv.setText("V" + PackageUtils.getVersionName(this));
        forGetPwd = getIntent().getBooleanExtra("forgetPwd",false);
        fromShare = getIntent().getBooleanExtra("fromShare",false);
        filePathJson = getIntent().getStringExtra("filePathJson");
        // Title choice: forget-password mode wins; otherwise app type "1" shows the set-password
        // title, and any other value, including an absent one, shows the register title.
        if (forGetPwd) {
            mTitleTv.setText(R.string.loginBase_label_forget_pwd);
            mTypeTagTv.setText(R.string.init_label_set_pwd_again);
        } else {
            if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_type"), "1")) {
                mTitleTv.setText(R.string.loginBase_label_set_pwd);
            } else {
                mTitleTv.setText(R.string.loginBase_label_regist);
            }
            mTypeTagTv.setText(R.string.loginBase_label_set_pwd);
        }
    }

    private void initListener(){
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        mGetVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyNum();
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends the SMS-code request for the typed phone number; the only check is that the field is
     * not empty.
     */
    private void getVerifyNum(){
        String phoneNum = mPhoneNumEt.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this,R.string.init_hint_phone_num,Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            GetSmsNumRequest request = new GetSmsNumRequest(phoneNum);
            NetWork.getInstance().sendRequest(request, PwdSetActivity.this);
            // Disabled at once so repeated taps can't send duplicate SMS requests; it is enabled
            // again on a non-1000 reply, on fail(), or when the countdown reaches 0.
            mGetVerifyTv.setEnabled(false);
        } else {
            Toast.makeText(this,R.string.base_toast_check_network,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checks run in order and the first one that fails shows its toast and returns, so the
     * user sees one problem at a time.
     */
    private void onSubmit(){
        String phoneNum = mPhoneNumEt.getText().toString();
        String verifyNum = mVerifyEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        String pwd2 = mPwdEt2.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this,R.string.init_hint_phone_num,Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(verifyNum)) {
            Toast.makeText(this,R.string.init_hint_verify_num,Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this,R.string.loginBase_hint_password_text,Toast.LENGTH_SHORT).show();
            return;
        }
        // Length bounds are inclusive, counted in UTF-16 chars: 5 chars is rejected, 6 and 15 are
        // accepted, 16 is rejected.
        if (pwd.length() < 6 || pwd.length() > 15) {
            Toast.makeText(this,R.string.init_hint_password_length,Toast.LENGTH_SHORT).show();
            return;
        }
        // Also catches an empty confirmation, because pwd is already known to be non-empty here.
        if (!TextUtils.equals(pwd,pwd2)) {
            Toast.makeText(this,R.string.init_hint_password_different,Toast.LENGTH_SHORT).show();
            return;
        }

        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(), 0);
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // Registers only when app type is "2" and this is not a forgotten-password flow. For
            // example, type "2" with forgetPwd true sends a reset, and type "1" or an absent type
            // always sends a reset.
            if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_type"),"2")&&!forGetPwd){
                RegistRequest request = new RegistRequest(phoneNum,pwd,verifyNum);
                NetWork.getInstance().sendRequest(request, PwdSetActivity.this);
            }else{
                ResetPwdRequest request = new ResetPwdRequest(phoneNum,pwd,verifyNum);
                NetWork.getInstance().sendRequest(request, PwdSetActivity.this);
            }
        } else {
            Toast.makeText(this,R.string.base_toast_check_network,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs in with the phone number and password just submitted, which are still in the fields. It
     * uses its own anonymous callback, so results come back only as mHandler messages, not through
     * this activity's success/fail.
     */
    private void login(){
        String account = mPhoneNumEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        LoginRequest request = new LoginRequest(account, pwd);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(String response, final Response rsp, Object... params) {
                String error = getString(R.string.base_toast_request_fail);
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    // Code "1000" means success; the user id, code and name come from the "data"
                    // JSON, and the session and token come from the auth_token and access_token
                    // response headers (OkHttp returns null for a missing header).
                    if (TextUtils.equals(code, "1000")) {
                        String dataStr = object.getString("data");
                        Gson gson = new Gson();
                        LoginBean bean = gson.fromJson(dataStr, LoginBean.class);
                        if (bean != null) {
                            CacheUtil.getInstance().setUserId(bean.userId);
                            CacheUtil.getInstance().setUserName(bean.userCode);
                            CacheUtil.getInstance().setChineseName(bean.userName);
                            Headers headers = rsp.headers();
                            String auth = headers.get("auth_token");
                            String token = headers.get("access_token");
                            CacheUtil.getInstance().setSession(auth);
                            CacheUtil.getInstance().setToken(token);
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                // Message 1 hands the lock setup and navigation to MyHandler on
                                // the main thread.
                                mHandler.sendMessage(msg);
                            }
                            if (ICContext.getInstance().getMessageController() != null) {
                                ICContext.getInstance().getMessageController().restartIMService();
                            }
                            // This return skips the failure message below. Getting past the try
                            // means a non-1000 code, a null bean, or a parse error.
                            return;
                        }
                    } else {
                        error = object.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    // Failure text: the server message for a non-1000 code, or request-fail for a
                    // parse error or null bean; an empty server message falls back to the
                    // login-fail text.
                    msg.obj = TextUtils.isEmpty(error) ? getString(R.string.loginBase_toast_login_fail) : error;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void fail(int code, String response, Object... params) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getString(R.string.base_toast_request_fail);
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void success(final String response, final Response rsp, Object... params) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request request = rsp.request();
                    String error = getString(R.string.base_toast_request_fail);
                    // The request tag picks the branch; an empty body, a missing tag or any other
                    // tag value does nothing.
                    if (!TextUtils.isEmpty(response) && request != null && request.tag() != null) {
                        switch (request.tag().toString()) {
                            case "GetSmsNumRequest":
                                // The SMS reply ends the request, so the dialog closes whatever
                                // the outcome.
                                DialogUtil.getInstance().cancelProgressDialog();
                                Gson gson = new Gson();
                                BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                                if (baseResponse != null && TextUtils.equals(baseResponse.code, "1000")) {
                                    if (mHandler != null) {
                                        // Message 2 starts the countdown. On success the toast
                                        // shows the server message or the default send-success
                                        // text; otherwise error keeps the request-fail default and
                                        // the button is enabled again.
                                        mHandler.sendEmptyMessage(2);
                                    }
                                    error = TextUtils.isEmpty(baseResponse.message) ? getString(R.string.base_toast_send_success) : baseResponse.message;
                                }else{
                                    mGetVerifyTv.setEnabled(true);
                                }
                                Toast.makeText(PwdSetActivity.this, error, Toast.LENGTH_SHORT).show();
                                break;
                            // Register and reset share handling. On "1000" the progress dialog
                            // stays open because login() carries on the same wait; otherwise it
                            // closes and shows the server message, or request-fail if there is
                            // none.
                            case "RegistRequest":
                            case "ResetPwdRequest":
                                gson = new Gson();
                                baseResponse = gson.fromJson(response, BaseResponse.class);
                                if (baseResponse != null && TextUtils.equals(baseResponse.code, "1000")) {
                                    login();
                                } else {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    error = baseResponse == null || TextUtils.isEmpty(baseResponse.message) ? error : baseResponse.message;
                                    Toast.makeText(PwdSetActivity.this, error, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void fail(int code, String response, Object... params) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    mGetVerifyTv.setEnabled(true);
                    Toast.makeText(PwdSetActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        setContentView(R.layout.base_view_null);
        mHandler = null;
        super.onDestroy();
    }

    /**
     * Static and holding only a weak reference, so queued countdown messages don't keep a
     * destroyed activity alive. Each message returns early once the activity is gone, and the
     * outer catch swallows any exception thrown while handling.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<PwdSetActivity> mActivity;

        public MyHandler(PwdSetActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (mActivity.get() == null) {
                    return;
                }
                // The countdown keeps its state in the button text: the get-code label becomes
                // "60", a number is decreased by one each second, and "0" brings back the label
                // and enables the button. So 60, 59, …, 0, then the label again about a second
                // later.
                if (msg.what == 2) {
                    // 验证码倒计时
                    String timeStr = mActivity.get().mGetVerifyTv.getText().toString();
                    if (TextUtils.equals(timeStr, mActivity.get().getString(R.string.init_label_verify_get))) {
                        mActivity.get().mGetVerifyTv.setText("60");
                        if (mActivity.get().mHandler != null) {
                            mActivity.get().mHandler.sendEmptyMessageDelayed(2, 1000);
                        }
                    } else if (TextUtils.equals(timeStr, "0")) {
                        mActivity.get().mGetVerifyTv.setText(R.string.init_label_verify_get);
                        mActivity.get().mGetVerifyTv.setEnabled(true);
                    } else {
                        // Only the rule above keeps the text numeric; if parsing fails, the outer
                        // catch ends the countdown.
                        int time = Integer.parseInt(timeStr);
                        time--;
                        mActivity.get().mGetVerifyTv.setText(time + "");
                        mActivity.get().mHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                } else if (msg.what == 1) {
                    /**
                     * 默认设置为手势登录，再按配置的默认解锁方式覆盖
                     */
                    LockCache.setLockPwdType(mActivity.get(),"0");
                    // Clears any stored lock password for the newly logged-in user before the
                    // default lock type is chosen below.
                    LockCache.resetPassWord(mActivity.get(), CacheUtil.getInstance().getUserId());
                    // Each pin entry whose defaultValue is "true" maps its id to a lock type.
                    // Entries are handled in list order, so the last default entry wins if several
                    // are marked; unknown ids leave num at -1 and change nothing.
                    List<PinItem> pinList = InitConfig.getInstance().pinList;
                    if(pinList != null && !pinList.isEmpty()) {
                        for (PinItem pinItem : pinList) {
                            if("true".equals(pinItem.defaultValue)){
                                int num = -1;
                                switch(pinItem.id){
                                    case "icolleague2.0-password":
                                        num = 0;
                                        break;
                                    case "icolleague2.0-numberpwd":
                                        num = 1;
                                        break;
                                    case "icolleague2.0-dynamicpwd":
                                        num = 2;
                                        break;
                                    case "icolleague2.0-fingerprint":
                                        num = 3;
                                        break;
                                    case "icolleague2.0-gesturepwd":
                                        num = 4;
                                        break;
                                }
                                // Lock type codes: login password "4", which also turns the lock
                                // on and saves the encrypted login password for the user; number
                                // pad "1"; dynamic "2"; fingerprint "3" only if the device has
                                // one, else "0"; gesture "0".
                                switch (num) {
                                    case 0:
                                        LockCache.setLockPwdType(mActivity.get(), "4");
                                        LockCache.saveOpenPattern(mActivity.get(), CacheUtil.getInstance().getUserId(), true);
                                        LockCache.savePassword(mActivity.get(), CacheUtil.getInstance().getUserId(), JQEncrypt.encrypt(mActivity.get().mPwdEt.getText().toString()));
                                        LockCache.saveLockUserId(CacheUtil.getInstance().getUserId(), mActivity.get());
                                        break;
                                    case 1:
                                        LockCache.setLockPwdType(mActivity.get(), "1");
                                        break;
                                    case 2:
                                        LockCache.setLockPwdType(mActivity.get(), "2");
                                        break;
                                    case 3:
                                        if (ICBaseDataUtil.hasFingerprint(mActivity.get())) {
                                            LockCache.setLockPwdType(mActivity.get(), "3");
                                        } else {
                                            LockCache.setLockPwdType(mActivity.get(), "0");
                                        }
                                        break;
                                    case 4:
                                        LockCache.setLockPwdType(mActivity.get(), "0");
                                        break;
                                }
                            }
                        }
                    }
                    // Type "4" needs no further setup because the password was already saved, so
                    // it goes straight to the main screen. Otherwise a share launch goes to the
                    // share screen, and anything else goes to LockSetActivity with the plain
                    // password so the chosen lock can be set up.
                    if (TextUtils.equals("4", LockCache.getLockPwdType(mActivity.get()))) {
                        mActivity.get().goToMainActivity();
                    } else if (mActivity.get().fromShare) {
                        Intent intent1 = new Intent();
                        intent1.setAction(mActivity.get().getPackageName() + ".action.CAHT_SHARE_ACTION");
                        intent1.putExtra("filePathJson", mActivity.get().filePathJson);
                        intent1.putExtra("fromShare", mActivity.get().fromShare);
                        mActivity.get().startActivity(intent1);
                    } else {
                        Intent intent = new Intent(mActivity.get(), LockSetActivity.class);
                        intent.putExtra("password", mActivity.get().mPwdEt.getText().toString());
                        intent.putExtra("fromShare", mActivity.get().fromShare);
                        intent.putExtra("filePathJson", mActivity.get().filePathJson);
                        mActivity.get().startActivity(intent);
                    }
                    // Returns RESULT_OK with finish=true to whichever screen started this one,
                    // then closes this one after any navigation has started.
                    Intent data = new Intent();
                    data.putExtra("finish", true);
                    mActivity.get().setResult(RESULT_OK, data);
                    mActivity.get().finish();
                } else {
                    // Message 0 is expected to carry the error text in obj; if the cast throws,
                    // the default login-fail text is kept.
                    String error = mActivity.get().getString(R.string.loginBase_toast_login_fail);
                    try {
                        error = (String) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closes the dialog left open by the register/reset path before the centered
                    // error toast is shown.
                    DialogUtil.getInstance().cancelProgressDialog();
                    DialogUtil.showCustomToast(mActivity.get(), error, Gravity.CENTER);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
