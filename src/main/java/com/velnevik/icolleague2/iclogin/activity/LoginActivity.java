/*
 * Runs the login screen on top of LoginBaseActivity and prepares it on entry: it clears lock data,
 * shows the reason for a forced logout, reveals register or set-password entries and wires a
 * custom keyboard. onLogin chooses between two routes. One logs in through the IM message
 * controller over a socket and, when the socket is not yet connected, registers as an observer and
 * waits. The other sends an HTTP LoginRequest, stores the returned identity, session and tokens,
 * and then starts IM and push. Both routes report to mHandler: what 1 on success and what 0 with a
 * reason on failure. isSocketConnectSuccess either restarts onLogin after a connection or posts a
 * what 200 timeout after a failure.
 */
package com.velnevik.icolleague2.iclogin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.ICServerSetAcitvity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICUpdateUtil;
import com.velnevik.icolleague2.baseutil.KeyboardUtil;
import com.velnevik.icolleague2.iclogin.R;
import com.velnevik.icolleague2.iclogin.bean.LoginBean;
import com.velnevik.icolleague2.iclogin.request.LoginRequest;
import com.velnevik.icolleague2.imservice.JQIMConnectObserver;
import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.core.JQIMObserverManager;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.loginBase.activity.LoginBaseActivity;
import com.velnevik.icolleague2.push.util.JQPushClient;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements JQIMConnectObserver so that isSocketConnectSuccess can resume a login that was
 * waiting for the IM socket.
 */
public class LoginActivity extends LoginBaseActivity implements JQIMConnectObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();
        // Entering login clears the stored lock password (with an empty user id) and the lock
        // data, so no lock check follows this screen.
        LockCache.resetPassWord(this, "");
        LockCache.clearData(this);
        // The "type" extra carries a LogoutType. Only PWD_CHANGE and SESSION_TIMEOUNT show a
        // warning; other values show nothing.
        if (getIntent().hasExtra("type")) {
            LogoutType mLogoutType = (LogoutType) getIntent().getSerializableExtra("type");
            if (LogoutType.PWD_CHANGE.equals(mLogoutType)) {
                showWarnning(getString(R.string.loginBase_dialog_pwd_change));
            } else if (LogoutType.SESSION_TIMEOUNT.equals(mLogoutType)) {
                showWarnning(getString(R.string.loginBase_dialog_session_timeout));
            }
        }

        // App type "1" shows forgot-password and a set-password entry, and "2" shows
        // forgot-password and a register entry. Any other value leaves both views as the base
        // class set them.
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_type"), "1")) {//显示设置密码入口
            mForgetPwdTv.setVisibility(View.VISIBLE);
            mRegistTv.setVisibility(View.VISIBLE);
            mRegistTv.setText(R.string.loginBase_label_set_pwd);
        } else if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_type"), "2")) {//显示注册入口
            mForgetPwdTv.setVisibility(View.VISIBLE);
            mRegistTv.setVisibility(View.VISIBLE);
            mRegistTv.setText(R.string.loginBase_label_regist);
        }

        //登录界面自定义软键盘处理输入框获取焦点弹出软键盘
        if (AppManagerUtil.getBooleanMetaDataByKey(this, "IC_KEYBOARD")) {
            passwordEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the touch, so the default handling that would raise
                    // the system keyboard does not run. Focus is requested by hand, the system
                    // keyboard is hidden, and the custom one is shown.
                    passwordEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0); //强制隐藏键盘
                    KeyboardUtil.showKeyboard(LoginActivity.this, passwordEditText);
                    return true;
                }
            });

            usernameEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false so the normal touch handling still runs for these fields after
                    // the custom keyboard is hidden.
                    hideKeyboard();
                    return false;
                }
            });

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
                    // Only a real ENTER key event is consumed. An IME action button press arrives
                    // with a null event and is left to default handling.
                    if (event == null) {
                        return false;
                    } else {
                        return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                    }
                }
            });
        }

        // Connecting here, at screen start, lets onLogin's IM route find the socket already up.
        JQIMClient.connect();
        // Callers can pass uncheckupdate=true to skip the update request.
        boolean uncheckUpdate = getIntent().getBooleanExtra("uncheckupdate", false);
        if (!uncheckUpdate) {
            checkUpdate();//登录前检查一次更新
        }
    }

    @Override
    protected void hideKeyboard() {
        KeyboardUtil.hideKeyboard();
    }

    /**
     * 警告窗口
     */
    private void showWarnning(String title) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.base_dialog_warnning);
        builder.setMessage(title);
        builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Shows a message in a dialog that closes on an outside touch, and posts what 1000 to mHandler
     * 2000 ms later.
     */
    private void showLoginOutDialog(Context context, String message) {
        mLoginOutDialog = new Dialog(context, R.style.customDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout loginOutView = (RelativeLayout) inflater.inflate(
                R.layout.layout_dialog_login_out, null);
        TextView mLoginOutText = (TextView) loginOutView.findViewById(R.id.show_hint_text);
        mLoginOutText.setText(message);
        mLoginOutDialog.setCanceledOnTouchOutside(true);
        mLoginOutDialog.setContentView(loginOutView);
        mLoginOutDialog.show();
        Message msg = new Message();
        msg.what = 1000;
        if (mHandler != null) {
            mHandler.sendMessageDelayed(msg, 2000);
        }
    }

    @Override
    protected void startSetServer() {
        startActivity(new Intent(this, ICServerSetAcitvity.class));
    }

    @Override
    protected void onLogin() {
        // Hides whatever keyboard is open for the window before any validation or network work.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
        if (!isTextEmpty()) {
            if (NetWorkUtil.isNetworkConnected(this)) {
                final String userName = usernameEditText.getText().toString();
                final String pwd = passwordEditText.getText().toString();
                // The IM route is taken when there is no checkbox or it is unchecked, and app data
                // ic_app_login_type is not "1". Otherwise the HTTP request is sent. For example,
                // with no checkbox and login type "0" the IM route runs, while a checked box sends
                // the HTTP LoginRequest.
                if ((checkBox == null ? true : !checkBox.isChecked()) && !TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_login_type"), "1")) {
                    DialogUtil.getInstance().showProgressDialog(this);
                    // With no socket, the activity subscribes for the connection result and
                    // connects. isSocketConnectSuccess then calls onLogin again, which reaches the
                    // connected branch.
                    if (!JQIMClient.isConnected()) {
                        JQIMObserverManager.getInstance().addObserver(this, JQIMObserverType.SOCKET_CONNETCT);
                        JQIMClient.connect();
                    } else if (ICContext.getInstance().getMessageController() != null) {
                        ICContext.getInstance().getMessageController().loginIC(userName, pwd, new ICLoginCallback() {
                            @Override
                            public void loginSuccess() {
                                // On success the lock attempt count resets to three for the user
                                // now in the cache.
                                LockCache.saveLockCount(LoginActivity.this, 3, CacheUtil.getInstance().getUserId());
                                ICActionLogUtil.getInstance().setUserId(CacheUtil.getInstance().getUserId());
                                ICActionLogUtil.getInstance().addActionLogBykey("loginPageAction", "loginAction");

                                if (mHandler != null) {
                                    // Removes a pending what 200 timeout from an earlier failed
                                    // connection, so that it cannot follow this result.
                                    mHandler.removeMessages(200);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void loginFail(String reason) {
                                if (mHandler != null) {
                                    mHandler.removeMessages(200);
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = reason;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });
                    }
                } else {
                    DialogUtil.getInstance().showProgressDialog(this);
                    NetWork.getInstance().sendRequest(new LoginRequest(userName, pwd), new NetWorkCallback() {
                        @Override
                        public void success(String result, Response response, Object... args) {
                            // Default failure text, replaced by the server's message when code is
                            // not "1000".
                            String message = getString(R.string.base_toast_request_fail);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.getString("code");
                                // Only code "1000" counts as success, and its data field is parsed
                                // into a LoginBean.
                                if (TextUtils.equals(code, "1000")) {
                                    String data = jsonObject.getString("data");
                                    LoginBean loginBean = new Gson().fromJson(data, LoginBean.class);
                                    if (loginBean != null) {
                                        LockCache.saveLockCount(LoginActivity.this, 3, loginBean.userId);
                                        ICActionLogUtil.getInstance().setUserId(loginBean.userId);
                                        ICActionLogUtil.getInstance().addActionLogBykey("loginPageAction", "loginAction");
                                        //保存用户名,中文名
                                        CacheUtil.getInstance().setUserId(loginBean.userId);
                                        CacheUtil.getInstance().setUserName(loginBean.userCode);
                                        CacheUtil.getInstance().setChineseName(loginBean.userName);
                                        CacheUtil.getInstance().saveAppData("ic_im_token", loginBean.imtoken);
                                        // The password is kept only when the server config enables
                                        // saving it.
                                        if (ServerConfig.getInstance().isSavePwd()) {
                                            CacheUtil.getInstance().setPwd(pwd);//记住密码
                                        }
                                        // The session comes from the auth_token response header
                                        // and the token from access_token. Both are stored before
                                        // the IM user info is built from the token.
                                        Headers headers = response.headers();
                                        String session = headers.get("auth_token");
                                        String token = headers.get("access_token");
                                        CacheUtil.getInstance().setSession(session);//保存session
                                        CacheUtil.getInstance().setToken(token);

                                        // Reset after the new user id is cached.
                                        BaseDBUtil.reset();

                                        ICUpdateUtil.getUserInfo(null);//获取用户信息

                                        JQIMUserInfo userInfo = new JQIMUserInfo();
                                        userInfo.setToken(token);
                                        userInfo.setUserId(loginBean.userId);
                                        // The IM user code is the username as typed, not
                                        // loginBean.userCode.
                                        userInfo.setUserCode(userName);
                                        JQIMClient.updateUserInfo(userInfo);

                                        JQPushClient.getJQPushToken(LoginActivity.this);

                                        // An existing socket syncs system messages at once;
                                        // otherwise a connection is started.
                                        if (JQIMClient.isConnected()) {
                                            if (ICContext.getInstance().getMessageController() != null) {
                                                ICContext.getInstance().getMessageController().synSysMessage(null);//同步系统消息
                                            }
                                        } else {
                                            JQIMClient.connect();
                                        }

                                        if (mHandler != null) {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            mHandler.sendMessage(msg);
                                        }
                                        // Returns only after a parsed, non-null bean. A null bean
                                        // or any parse exception falls through and posts what 0
                                        // with the default text.
                                        return;
                                    }
                                } else {
                                    message = jsonObject.getString("message");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = message;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void fail(int errorCode, String errorMsg, Object... args) {
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = getString(R.string.base_toast_request_fail);
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
                }
            } else {
                // Without a network connection only a toast is shown, and no progress dialog or
                // request is started.
                Toast.makeText(LoginActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 123 that carries finish=true closes the login screen as well.
        if (requestCode == 123) {
            if (data != null) {
                if (data.getBooleanExtra("finish", false)) {
                    finish();
                }
            }
        }
    }

    private void checkUpdate() {
        ICUpdateUtil.sendUpdateRequest();//登录前更新消息
    }

    @Override
    public void isSocketConnectSuccess(boolean isConnect) {
        // A failed connection posts what 200 after 15000 ms, which the login callbacks remove if a
        // result arrives first. A successful one re-enters onLogin. Either way the observer is
        // removed, so each subscription handles a single result.
        if (!isConnect) {//连接失败，延时发送超时消息
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 200;
                mHandler.sendMessageDelayed(msg, 15000);
            }
        } else {//socket连接成功登录
            onLogin();
        }
        JQIMObserverManager.getInstance().removeObserver(this, JQIMObserverType.SOCKET_CONNETCT);
    }

    @Override
    public void connectting() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes in case the connection result never arrived before the screen closed.
        JQIMObserverManager.getInstance().removeObserver(this, JQIMObserverType.SOCKET_CONNETCT);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the custom keyboard if it is open. Otherwise it calls ConfigUtil's
        // exit() without calling super.onBackPressed.
        if (KeyboardUtil.isShowing()) {
            hideKeyboard();
        } else {
            ConfigUtil.getInst().exit();
        }
    }
}
