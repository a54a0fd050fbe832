/*
 * Drives a configurable login screen. onCreate picks the layout named in the unclearable cache,
 * clears lock and cache data, reads hint and PIN settings from XML, binds views and listeners, and
 * runs initData once the phone-state and storage permission is held. The login button and the
 * keyboard's Done action both call onLogin, and isTextEmpty checks the fields. Outcomes arrive as
 * messages to MyHandler, which holds the activity weakly. On LOGIN_SUCCESS it sets the lock type
 * from the PIN list, opens the main screen or the PIN setup screen, and finishes.
 */
package com.velnevik.icolleague2.loginBase.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.FloatWindowTipActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.FloatWindowManager;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginBaseActivity extends Activity{
    // 连接超时
    protected static final int TIME_OUT = 200;
    // 连接失败
    protected static final int CONNECT_FAIL = 201;
    // 服务器、第三方登陆失败显示对应月数据
    protected static final int SHOW_ERROR_DIALOG = 400;
    // 登陆成功进入主界面
    protected static final int LOGIN_SUCCESS = 1;
    // 进入服务器设置界面
    protected final static int SET_SERVER = 111;
    //显示密码框密码
    protected final static int SHOW_PWD = 11;

    /**
     * Message code that makes the handler call checkTipPermission on the activity.
     */
    protected static final int CHECCK_TIPS_PERMISSION = 13;

    /**
     * Created in onCreate and set to null in onDestroy; every listener that uses it checks for
     * null first, so they do nothing after destruction.
     */
    protected MyHandler mHandler;
    /**
     * Counts taps on blank areas. setServer increments it, and the delayed SET_SERVER message
     * resets it to zero after a one-second pause.
     */
    protected int mTapCount;

    /**
     * Filled from the parsed XML; initData reads the "username" and "password" keys, and an empty
     * or missing value keeps the layout's own hint.
     */
    protected Map<String, String> mapHint = new HashMap<String, String>();
    protected EditText usernameEditText, passwordEditText, codeEditText;

    protected Button loginBtn;
    protected TextView mForgetPwdTv;
    protected TextView mRegistTv;
    protected TextView versionTv;
    protected CheckBox checkBox;

    protected ImageView loginLogoIv;

    protected Dialog mLoginOutDialog;

    /**
     * These three share fields are read from the launching intent in initData and forwarded as
     * extras by goToSetPIN.
     */
    protected boolean fromShare;                          		 // 是否从其它应用分享发送给内部应用的
    protected String filePathJson;						  		 // 分享文件 (Json格式)
    protected String fromShareAction;                            // 分享类型
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG,Manifest.permission.WRITE_CALL_LOG,Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * True while the password is shown as plain text. The eye icon toggles it, and the SHOW_PWD
     * message forces it back to false.
     */
    protected boolean showPwdText;

    /**
     * Opens the main screen through an implicit action built from the package name, so the
     * matching activity must declare that action.
     */
    private void goToMainActivity(){
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.MAIN_ACTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Opens the lock setup screen within this package, passing the typed password, the share flag,
     * and the share action and file JSON when they are not empty.
     */
    protected void goToSetPIN(){
        Intent intent = new Intent();
        // 登陆成功 跳转设置密码并传值过去
        intent.setAction(getPackageName() + ".action.LOCK_SET_ACTION");
        intent.setPackage(getPackageName());
        intent.putExtra("password", passwordEditText.getText().toString());
        intent.putExtra("jq_from_share", fromShare);
        if(!TextUtils.isEmpty(fromShareAction)) {
            intent.putExtra("jq_share_action", fromShareAction);
        }
        if(!TextUtils.isEmpty(filePathJson)) {
            intent.putExtra("filePathJson", filePathJson);
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before findViews and initListener run, because the tap counter
        // and the password toggle depend on it.
        mHandler = new MyHandler(this);

        // The layout name comes from cached data; when nothing is stored, "activity_login" is
        // used. It is resolved by name at runtime, so the layout must exist under that exact name.
        String layout = CacheUtil.getInstance().getAppDataUnClear("ic_login_page_name");
        if (TextUtils.isEmpty(layout)) {
            layout = "activity_login";
        }
        int resLid = getResources().getIdentifier(layout, "layout", getPackageName());
        setContentView(resLid);// 加载布局文件
        // Lock and cache data are cleared before the XML is parsed, so any values the parsing step
        // stores are not wiped afterward.
        LockCache.clearData(this);
        CacheUtil.getInstance().clearData();

        //解析xml
        ParseXmlFile xmlFile = new ParseXmlFile();
        xmlFile.parseXml(this);
        mapHint = xmlFile.getUserHint(this);

        findViews();
        initListener();

        try{
            //解析pin.xml
            xmlFile.parsePINXML(this);
            //保存启用验证的时间
            String saveFirst = CacheUtil.getInstance().getAppData("set-ic-launch-open-pin-time");
            // The flag makes the launch-time PIN timestamp copy happen once. Later launches skip
            // it because the flag reads "true".
            if(!TextUtils.equals(saveFirst,"true")){
                //如果没有保存过，则替换新的时间
                CacheUtil.getInstance().saveAppData("set-ic-launch-open-pin-time","true");
                LockCache.saveOpenPatternTime(this,Long.parseLong(CacheUtil.getInstance().getAppDataUnClear("ic-launch-open-pin-time")));
            }
        } catch (Exception e){

        }

        // Without the permission, initData is deferred to onRequestPermissionsResult with request
        // code 1008. Listeners are attached either way, so the form is usable before initData
        // runs.
        if(!PermissionUtil.hasPermission(this,PermissionUtil.PHONE_STATE_AND_STORAGE)){
            PermissionUtil.requestPermission(this,PermissionUtil.PHONE_STATE_AND_STORAGE,1008);
        }else{
            initData();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ICViewUtil.setStatusBarTranslucentFullScreen(this,null,false);
    }

    /**
     * The warning dialog appears only when the float-window manager reports true. It cannot be
     * dismissed by back or by an outside touch; its only button opens FloatWindowTipActivity.
     */
    protected void checkTipPermission() {
        if(FloatWindowManager.getInstance().checkOrTipPermission(this)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.base_dialog_warnning);
            builder.setMessage(R.string.base_need_suspensionbox_permissions);
            builder.setCanceled(false);
            builder.setCanceledOnTounchOutside(false);
            builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(LoginBaseActivity.this, FloatWindowTipActivity.class);
                    startActivity(intent);
                }

            }).create().show();
        }
    }

    /**
     * 初始化布局引用对象
     */
    private void findViews(){
        usernameEditText = (EditText) findViewById(R.id.username_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        codeEditText = (EditText) findViewById(R.id.et_code);
        versionTv = (TextView) findViewById(R.id.curr_version);
        mForgetPwdTv = (TextView) findViewById(R.id.forget_pwd_tv);
        mRegistTv = (TextView) findViewById(R.id.regist_tv);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginLogoIv = (ImageView) findViewById(R.id.login_logo_iv);
        // The remember-password checkbox is optional in the layout, so checkBox stays null when
        // the chosen layout lacks it.
        if(findViewById(R.id.remember_pwd_cb) != null) {
            checkBox = (CheckBox) findViewById(R.id.remember_pwd_cb);
        }
    }

    protected void initData() {
        // Scales the logo to full screen width while keeping its aspect ratio. For example, a
        // 1080-pixel-wide screen and a 600x200 image give a height of 1080 * 200 / 600 = 360.
        if(loginLogoIv != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight, so no
            // bitmap memory is allocated.
            options.inJustDecodeBounds = true; //只解析图片边沿，获取宽高
            BitmapFactory.decodeResource(getResources(), R.drawable.login_logo, options);
            int height = DisplayUtil.getWidthPixel(LoginBaseActivity.this) * options.outHeight / options.outWidth;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginLogoIv.getLayoutParams();
            params.height = height;
        }
        versionTv.setText("V" + PackageUtils.getVersionName(this));
        if(!TextUtils.isEmpty(mapHint.get("username"))){
            usernameEditText.setHint(mapHint.get("username"));
        }
        if(!TextUtils.isEmpty(mapHint.get("password"))){
            passwordEditText.setHint(mapHint.get("password"));
        }

        // The share fields are read here, not in onCreate, so they are set only after the
        // permission is granted.
        Intent intent = getIntent();
        fromShare = intent.getBooleanExtra("jq_from_share", false);
        filePathJson = intent.getStringExtra("filePathJson");
        fromShareAction = intent.getStringExtra("jq_share_action");
    }

    /**
     * The forgot-password and register links open the same action with request code 123; only the
     * forgetPwd extra differs. onActivityResult uses that code to decide whether to close this
     * screen.
     */
    protected void initListener() {
        mForgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(getPackageName()+".action.SET_PWD_ACTION");
                intent.putExtra("forgetPwd", true);
                startActivityForResult(intent, 123);
            }
        });

        mRegistTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(getPackageName()+".action.SET_PWD_ACTION");
                intent.putExtra("forgetPwd", false);
                startActivityForResult(intent, 123);
            }
        });

        //避免点击空白区域隐藏键盘
        findViewById(R.id.inputLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // contentLayout is optional. When it is present, a tap there hides the keyboard and also
        // counts as a server-settings tap.
        if(findViewById(R.id.contentLayout) != null) {
            findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    setServer();
                }
            });
        }
        //设置服务器监听
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setServer();
            }
        });

        findViewById(R.id.pwd_show_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示密码
                if (mHandler != null) {
                    // Cancels any queued SHOW_PWD re-mask so it cannot override the state the user
                    // just picked.
                    mHandler.removeMessages(SHOW_PWD);
                    if(showPwdText){
                        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // Changing the transformation method moves the cursor, so it is put back
                        // at the end of the text.
                        passwordEditText.setSelection(passwordEditText.getText().toString().length());
                        findViewById(R.id.pwd_show_iv).setBackgroundResource(R.drawable.base_password_eyeclose);
                    }else{
                        findViewById(R.id.pwd_show_iv).setBackgroundResource(R.drawable.base_password_eyeopen);
                        passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordEditText.setSelection(passwordEditText.getText().toString().length());
                    }
                    showPwdText = !showPwdText;
                }
            }
        });


        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });


        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye icon is shown only while the password field has text and is hidden again
                // when the field is cleared.
                if(passwordEditText.getText().toString().length()>0){
                    findViewById(R.id.pwd_show_iv).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.pwd_show_iv).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    onLogin();
                }
                // Returning false leaves the default IME handling in place after onLogin runs.
                return false;
            }
        });

    }

    /**
     * Has no body here; startSetServer and onLogin call it, as do the contentLayout taps.
     */
    protected void hideKeyboard(){
    }

    /**
     * Five taps with less than one second between them trigger startSetServer. Each tap replaces
     * the pending SET_SERVER message with one due a second later, so a longer pause resets the
     * count. For example, taps at 0, 0.5, 0.9, 1.3 and 1.7 seconds fire on the fifth tap, and the
     * count restarts at zero.
     */
    private synchronized void setServer(){
        // 连续点击5次设置服务器
        if (null != mHandler) {
            mTapCount++;
            if (mTapCount == 5) {
                mTapCount = 0;
                startSetServer();
            }
            mHandler.removeMessages(SET_SERVER);
            mHandler.sendEmptyMessageDelayed(SET_SERVER, 1000);
        }
    }

    /**
     * Checks username, then password, then code, and stops at the first empty one. It shows that
     * field's hint, or a default string when the hint is empty, as a centered toast and returns
     * true. It returns false when all required fields are filled.
     */
    protected boolean isTextEmpty() {

        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String usernameHint = usernameEditText.getHint().toString();
        String code = codeEditText.getText().toString();
        if (TextUtils.isEmpty(username)) {
            if (TextUtils.isEmpty(usernameHint)) {
                DialogUtil.showCustomToast(this,getString(R.string.loginBase_hint_username_text), Gravity.CENTER);
            } else {
                DialogUtil.showCustomToast(this,usernameHint, Gravity.CENTER);
            }
            return true;
        }
        if (TextUtils.isEmpty(password)) {
            String passwordHint = passwordEditText.getHint().toString();
            if (TextUtils.isEmpty(passwordHint)) {
                DialogUtil.showCustomToast(this,getString(R.string.loginBase_hint_password_text), Gravity.CENTER);
            } else {
                DialogUtil.showCustomToast(this,passwordHint, Gravity.CENTER);
            }
            return true;
        }
        // The code field counts only when the optional codeLayout exists and is visible, so a
        // hidden code row never blocks login.
        if (findViewById(R.id.codeLayout)!=null) {
            if (findViewById(R.id.codeLayout).getVisibility()==View.VISIBLE &&TextUtils.isEmpty(code)) {
                DialogUtil.showCustomToast(this,getString(R.string.loginBase_hint_code_text), Gravity.CENTER);
                return true;
            }
        }
        return false;
    }

    protected void startSetServer(){
        hideKeyboard();
    }

    /**
     * Only hides the keyboard in this class. Both the login button and the keyboard's Done action
     * route here.
     */
    protected void onLogin(){
        hideKeyboard();
    }

    protected void showWarnDialog(String message, int attempts) {
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity in memory.
     * Every message returns early once the activity has been collected.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<LoginBaseActivity> mActivity;

        public MyHandler(LoginBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (mActivity.get() == null) {
                return;
            }

            // Runs for every message that reaches the switch, including password re-masking and
            // tap resets, so any progress dialog is closed as well.
            DialogUtil.getInstance().cancelProgressDialog();

            try {
                switch (message.what) {
                    case LOGIN_SUCCESS:
                        // The baseline lock type is "0". It stays unless a PIN item whose
                        // defaultValue is "true" maps to another type.
                        LockCache.setLockPwdType(mActivity.get(), "0");
                        //重置密码
                        LockCache.resetPassWord(mActivity.get(),CacheUtil.getInstance().getUserId());
                        List<PinItem> list = InitConfig.getInstance().pinList;
                        if(list != null && !list.isEmpty()) {
                            // Each default-enabled item overwrites the lock type, so the last
                            // matching item in the list decides it. For example, numberpwd and
                            // then fingerprint on a device without a fingerprint gives "1" and
                            // then "0", so "0" remains.
                            for(PinItem itemL : list) {
                                if("true".equals(itemL.defaultValue)) { //这一类pin是可以和其他pin一起开的,以顺序决定是哪个
                                    int newType = -1;//代表都没有
                                    switch (itemL.id) {
                                        case "icolleague2.0-password":
                                            newType = 0;
                                            break;
                                        case "icolleague2.0-numberpwd":
                                            newType = 1;
                                            break;
                                        case "icolleague2.0-dynamicpwd":
                                            newType = 2;
                                            break;
                                        case"icolleague2.0-fingerprint":
                                            newType = 3;
                                            break;
                                        case"icolleague2.0-gesturepwd":
                                            newType = 4;
                                            break;
                                        case"icolleague2.0-complexpwd":
                                            newType = 5;
                                            break;
                                        default:
                                            break;
                                    }
                                   switch (newType) {
                                       // Only the password item also stores an open-pattern mark,
                                       // the encrypted typed password, and the lock user id, and
                                       // sets type "4".
                                       case 0:
                                           LockCache.setLockPwdType(mActivity.get(), "4");
                                            //标记一下
                                           LockCache.saveOpenPattern(mActivity.get(),CacheUtil.getInstance().getUserId(),true);
                                           LockCache.savePassword(mActivity.get(),CacheUtil.getInstance().getUserId(), JQEncrypt.encrypt(mActivity.get().passwordEditText.getText().toString()));
                                           LockCache.saveLockUserId(CacheUtil.getInstance().getUserId(), mActivity.get());
                                           break;
                                       case 1:
                                           LockCache.setLockPwdType(mActivity.get(), "1");
                                           break;
                                       case 2:
                                           LockCache.setLockPwdType(mActivity.get(), "2");
                                           break;
                                       case 3:
                                           // Falls back to "0" when the device reports no
                                           // fingerprint.
                                           if(ICBaseDataUtil.hasFingerprint(mActivity.get()))
                                                LockCache.setLockPwdType(mActivity.get(), "3");
                                           else
                                                LockCache.setLockPwdType(mActivity.get(), "0");
                                           break;
                                       case 4:
                                           LockCache.setLockPwdType(mActivity.get(), "0");
                                           break;
                                       case 5:
                                           LockCache.setLockPwdType(mActivity.get(), "5");
                                           break;
                                       default:
                                           break;
                                   }
                                }

                            }
                        }

                        //如果是4（登录密码），直接进主页
                        if(TextUtils.equals("4",LockCache.getLockPwdType(mActivity.get()))) {
                            mActivity.get().goToMainActivity();
                        }else {
                            //跳转设置密码
                            mActivity.get().goToSetPIN();
                        }
                        // Either path finishes this activity, so returning from the next screen
                        // does not show the login form again.
                        mActivity.get().finish();
                        break;
                    case SHOW_PWD:
                        // Re-masks the password, resets the eye icon, and sets showPwdText to
                        // false so the next toggle shows the text again.
                        mActivity.get().passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mActivity.get().passwordEditText.setSelection(mActivity.get().passwordEditText.getText().toString().length());
                        mActivity.get().findViewById(R.id.pwd_show_iv).setBackgroundResource(R.drawable.base_password_eyeclose);
                        mActivity.get().showPwdText = false;
                        break;
                    case TIME_OUT:
                        Toast.makeText(mActivity.get(), R.string.base_toast_connect_timeout,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case CONNECT_FAIL:
                        Toast.makeText(mActivity.get(), R.string.base_toast_connect_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case CHECCK_TIPS_PERMISSION:
                        mActivity.get().checkTipPermission();
                        break;
                    case SHOW_ERROR_DIALOG:
                        // Passes the message text in obj and an attempt count in arg1 to
                        // showWarnDialog, which has no body in this class.
                        mActivity.get().showWarnDialog((String) message.obj, message.arg1);
                        break;
                    case 1000: // 手动注销dismiss框，手动退出
                        // The dialog is dismissed only when it exists and is showing. An
                        // IllegalArgumentException from dismiss is caught and only printed.
                        if (mActivity.get().mLoginOutDialog != null && mActivity.get().mLoginOutDialog.isShowing()) {
                            try {
                                mActivity.get().mLoginOutDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case SET_SERVER://设置服务器
                        // Arrives one second after the latest blank-area tap and resets the tap
                        // count for setServer.
                        mActivity.get().mTapCount = 0;
                        break;
                    default:
                        // Any other code shows message.obj as a centered toast. The login-failure
                        // string is kept only when the cast to String throws.
                        String msg = mActivity.get().getString(R.string.loginBase_toast_login_fail);
                        try {
                            msg = (String) message.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogUtil.showCustomToast(mActivity.get(),msg, Gravity.CENTER);
                        break;
                }
            }  catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtil.getInstance().cancelProgressDialog();
        if (mHandler != null) {
            // Only SHOW_PWD is removed; other queued messages still reach the handler, and its
            // weak reference decides whether they act.
            mHandler.removeMessages(SHOW_PWD);
        }
        mHandler = null;
        // Swaps in an empty layout before destruction so the login views are detached.
        setContentView(R.layout.base_view_null);
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the forgot-password and register screens, closing login only when
        // the returned data has "finish" set to true.
        if (requestCode == 123) { // 密码设置成功后，关闭登录界面
            if(data != null) {
                boolean finish = data.getBooleanExtra("finish", false);
                if(finish) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1008) {
            // initData runs only when the first three results are all granted; otherwise a
            // missing-permission dialog is shown.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                initData();
            } else {
                PermissionUtil.showMissingPermissionDialog(LoginBaseActivity.this, getString(R.string.base_dialog_permission_base_text), true);
            }
        }
    }
}
