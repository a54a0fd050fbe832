/*
 * Lets the user set, change or re-verify the app lock credential, and records the result on the
 * server and in local caches. onCreate reads intent extras and cached user and lock data, then
 * initFragment shows the input fragment for the current lock type and gives it the LockCallback.
 * The fragment reports back through that callback: verifyPin leads to verifyLock, setPin leads to
 * saveToService, and changeLockType rebuilds the fragment. Server replies are posted to MyHandler
 * with a 200 ms delay and then applied on the main thread. On success goHome leaves the screen;
 * some error codes open a dialog whose confirm button can send the user back to login.
 */
package com.velnevik.icolleague2.emmLogin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.log.DebugLogger;
import com.lanretia.pin.service.PINManager;
import com.lanretia.pin.service.api.EMMPatternApi;
import com.lanretia.pin.service.callback.EMMPatternLoginCallback;
import com.lanretia.pin.service.entity.EMMLockType;
import com.lanretia.pin.service.response.EMMPatternLoginResponse;
import com.lanretia.sdktools.EMMClient;
import com.lanretia.sdktools.util.EMMTokenUtil;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.emmLogin.R;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.fragment.LockBaseSetFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockComplexSetFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockFingerprintSetFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockNumSetFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockPINSetFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.lang.ref.WeakReference;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The back press, the fragment callbacks and the delayed handler messages all share the fields
 * below.
 */
public class LockSetActivity extends SwipeBackActivity {

    /**
     * Taken from the "BUNDLE_IS_RESET_LOCK" extra; when true, goHome finishes without opening the
     * main screen.
     */
    protected boolean isReOpenPassword = false;

    /**
     * The fragment now on screen. initFragment replaces it, and every callback and handler branch
     * checks it for null before using it.
     */
    private LockBaseSetFragment lockBaseSetFragment;

    /**
     * The lock type's int value. It starts from PINManager and changeLockType can replace it. It
     * picks the fragment and is sent to the server with the new credential.
     */
    protected int mLockType;
    /**
     * When true, saveToService calls modifyAppLock with oldPwd; when false it calls setAppLock.
     * The "is_reset" extra can override it.
     */
    protected boolean isResetPassword = false;
    /**
     * Passed to the fragment. changeLockType sets it to true, and it also lets the back key close
     * the screen.
     */
    protected boolean isUnVerifyOld;
    /**
     * Holds the user code from the passed user info, or the cached user name. setPin may overwrite
     * it with the id the fragment reports.
     */
    private String lockId;
    /**
     * The old credential sent to modifyAppLock. It is loaded from LockCache, replaced by the
     * stored PIN for fingerprint locks, and set to the checked value after a successful verify.
     */
    private String oldPwd;
    private String lockValue;
    private String filePathJson;
    /**
     * The action that goHome starts when the screen was opened from a share flow.
     */
    private String fromShareAction;
    private boolean fromShare;
    private JQIMUserInfo jqimUserInfo;
    /**
     * Cleared in onDestroy. A null value means results are applied directly and not posted.
     */
    private MyHandler myHandler;
    private static final int CHANGE_TYPE = 101;
    private static final int SET_PIN_SUCCESS = 102;
    private static final int SET_PIN_FAIL = 103;
    private static final int VERIFY_PIN_SUCCESS = 104;
    private static final int VERIFY_PIN_FAIL = 105;
    /**
     * Delay in milliseconds for every posted result message.
     */
    private static final int DELAY_TIME = 200;
    /**
     * Stays true unless the "is_need_cancel" extra says otherwise. When false, the back key never
     * closes the screen.
     */
    protected boolean needCancel = true;
    protected String password;

    /**
     * Starts this screen with only the isResetPassword extra. Every other extra falls back to its
     * default, so needCancel stays true and the lock type comes from PINManager.
     */
    public static void launch(Context context, boolean isResetPassword) {
        Intent intent = new Intent(context, LockSetActivity.class);
        intent.putExtra("isResetPassword", isResetPassword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_set);
        // Swipe-to-close is turned off, so the user can leave only through the back-key rule or by
        // finishing the flow.
        setSwipeBackEnable(false);

        ICViewUtil.setStatusBarTranslucentFullScreen(this, null, false);

        myHandler = new MyHandler(this);
        jqimUserInfo = (JQIMUserInfo) getIntent().getSerializableExtra("userInfo");
        // 解析xml 缓存
        if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
            // Parsing runs only when the cache has no "pin-text-color" value, so later launches
            // reuse the values already parsed.
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            parseXmlFile.parseXml(this);
        }
        if (jqimUserInfo != null) {
            lockId = jqimUserInfo.getUserCode();
        } else {
            lockId = CacheUtil.getInstance().getUserName();
        }
        // Read before the lock type is known. The fingerprint branch of initFragment overwrites it
        // with the PIN from PINManager.
        oldPwd = LockCache.getPassword(this, lockId);
        isReOpenPassword = getIntent().getBooleanExtra("BUNDLE_IS_RESET_LOCK", false);
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        isUnVerifyOld = getIntent().getBooleanExtra("isUnVerifyOld", false);
        fromShare = getIntent().getBooleanExtra("jq_from_share", false);
        fromShareAction = getIntent().getStringExtra("jq_share_action");
        filePathJson = getIntent().getStringExtra("filePathJson");
        password = getIntent().getStringExtra("password");
        mLockType = PINManager.getInstance(this).getLockType();
        // hasExtra is checked so that "is_reset" wins even when it is false. For example,
        // isResetPassword=true with is_reset=false ends up as false.
        if (getIntent().hasExtra("is_reset")) {
            isResetPassword = getIntent().getBooleanExtra("is_reset", false);
        }
        if (getIntent().hasExtra("is_need_cancel")) {
            needCancel = getIntent().getBooleanExtra("is_need_cancel", true);
        }
        // Runs last, because the fragment arguments need lockId, isResetPassword and isUnVerifyOld
        // set above.
        initFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Later getIntent calls see the new intent, but the fields read in onCreate are not read
        // again here.
        this.setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The fragment's only route back to the activity. initFragment passes it to each new fragment
     * it creates.
     */
    private LockCallback callBack = new LockCallback() {
        @Override
        public void setPin(String lockId, String lockPwd) {
            // Keeps the id the fragment reports, so a later initFragment passes it on as "userId".
            LockSetActivity.this.lockId = lockId;
            LockSetActivity.this.lockValue = lockPwd;
            saveToService(lockPwd);
        }

        @Override
        public void verifyPin(String oldPwd) {
            // A verify request is sent only while a fragment exists; otherwise the call is just
            // logged.
            if (lockBaseSetFragment != null) {
                verifyLock(oldPwd);
            } else {
                DebugLogger.log(Log.INFO, LockSetActivity.class.getSimpleName(), "lockBaseSetFragment = null");
            }
        }

        @Override
        public void forgetPwd() {

        }

        @Override
        public void verifyFailAndLoginAgain() {
            goLogin();
        }

        @Override
        public void changeLockType(String lockType) {
            // Set before rebuilding, so the new fragment does not ask for the old credential again
            // and the back key may close the screen.
            isUnVerifyOld = true;
            // The fragment sends the lock type as a string code. For example, "5" sets COMPLEX,
            // and initFragment then builds a LockComplexSetFragment. An unknown code keeps the
            // current type but still rebuilds the fragment.
            switch (lockType) {
                case "3":
                    mLockType = EMMLockType.FINGERPRINT.getValue();
                    break;
                case "0":
                    mLockType = EMMLockType.PATTERN.getValue();
                    break;
                case "5":
                    mLockType = EMMLockType.COMPLEX.getValue();
                    break;
                case "1":
                    mLockType = EMMLockType.NUMBER.getValue();
                    break;
                default:
                    break;
            }
            initFragment();
        }
    };

    /**
     * Builds a fresh fragment for mLockType, fills its arguments, gives it the callback and shows
     * it in place of the previous one. POINT_NUM is the minimum input length: the configured
     * minimum for NUMBER and for the default branch, and 4 for FINGERPRINT and COMPLEX.
     */
    protected void initFragment() {
        Bundle args = new Bundle();
        int POINT_NUM;
        switch (EMMLockType.getLockType(mLockType)) {
            case NUMBER:
                lockBaseSetFragment = new LockNumSetFragment();
                POINT_NUM = PINManager.getInstance(this).getNumberMinLength();
                break;
            case FINGERPRINT:
                // For a fingerprint lock the stored PIN becomes oldPwd and is handed to the
                // fragment, and a later modifyAppLock sends it as the old credential.
                oldPwd = PINManager.getInstance(this).getPIN();
                lockBaseSetFragment = new LockFingerprintSetFragment();
                args.putString("oldPwd", oldPwd);
                POINT_NUM = 4;
                break;
            case COMPLEX:
                lockBaseSetFragment = new LockComplexSetFragment();
                // The three flags tell the complex fragment which character classes the
                // configuration requires.
                args.putBoolean("isComplexIncludeNum", PINManager.getInstance(this).getComplexIncludeNum());
                args.putBoolean("isComplexIncludeAlpha", PINManager.getInstance(this).getComplexIncludeAlpha());
                args.putBoolean("isComplexIncludeSpecial", PINManager.getInstance(this).getComplexIncludeSpecial());
                POINT_NUM = 4;
                break;
            // Covers PIN and every type not listed above, including PATTERN, which therefore also
            // gets a LockPINSetFragment.
            default:
                lockBaseSetFragment = new LockPINSetFragment();
                POINT_NUM = PINManager.getInstance(this).getPinMinLength();
                break;
        }
        args.putBoolean("isResetPassword", isResetPassword);
        args.putBoolean("isUnVerifyOld", isUnVerifyOld);
        args.putString("userId", lockId);
        lockBaseSetFragment.setArguments(args);
        lockBaseSetFragment.setCallBack(callBack);
        showFragment(lockBaseSetFragment);
        // commitAllowingStateLoss only schedules the transaction, so the length reaches the
        // fragment object before its view has been created.
        lockBaseSetFragment.setPOINT_NUM(POINT_NUM);
    }

    private void showFragment(Fragment fragment) {
        try {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                if (beginTransaction != null && fragment != null) {
                    // replace removes whatever fragment was in base_set_layout, so only one input
                    // fragment is ever attached.
                    beginTransaction.replace(R.id.base_set_layout, fragment);
                    // Unlike commit, this does not throw when called after the state has been
                    // saved; the change can then be lost on restore.
                    beginTransaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the entered credential against the server. Without a network it shows a toast and
     * cancels the fragment's input instead of sending a request.
     */
    private void verifyLock(final String pwd) {
        if (NetWorkUtil.isNetworkConnected(LockSetActivity.this)) {
            DialogUtil.getInstance().showProgressDialog(LockSetActivity.this);
            // If the user dismisses the progress dialog, the fragment's pending input is
            // cancelled; the request itself is left running.
            DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (lockBaseSetFragment != null) {
                        lockBaseSetFragment.cancel();
                    }
                }
            });
            EMMPatternApi.requestPatternLogin(this, pwd, 0, new EMMPatternLoginCallback() {
                @Override
                public void onSuccess(EMMPatternLoginResponse emmPatternLoginResponse) {
                    DialogUtil.getInstance().cancelProgressDialog();
                    // Recording the checked value here is what lets a following setPin in reset
                    // mode send it to modifyAppLock as the old credential.
                    oldPwd = pwd;
                    if (myHandler != null) {
                        myHandler.sendEmptyMessageDelayed(VERIFY_PIN_SUCCESS, DELAY_TIME);
                    } else {
                        if (lockBaseSetFragment != null) {
                            lockBaseSetFragment.verifySuccess();
                        }
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    DialogUtil.getInstance().cancelProgressDialog();
                    DialogUtil.getInstance().cancelProgressDialog();
                    // The failure and error callbacks do the same thing. Each posts
                    // VERIFY_PIN_FAIL carrying the code in arg1 and the message in obj.
                    DebugLogger.log(Log.DEBUG, LockSetActivity.class.getSimpleName(), "验证应用锁失败 i = " + i + "  ;  s = " + s);
                    if (myHandler != null) {
                        Message message = new Message();
                        message.what = VERIFY_PIN_FAIL;
                        message.arg1 = i;
                        message.obj = s;
                        myHandler.sendMessageDelayed(message, DELAY_TIME);
                    } else {
                        if (lockBaseSetFragment != null) {
                            lockBaseSetFragment.verifyFail(false);
                            lockBaseSetFragment.showPrompt(s, true);
                        }
                        // Only codes 6019 and 6002 open the warning dialog. In that dialog 6002
                        // leads to login, while 6019 just closes it.
                        if (i == 6019 || i == 6002) {
                            showWarnDialog(s, i);
                        }
                    }
                }

                @Override
                public void onError(int i, String s) {
                    DialogUtil.getInstance().cancelProgressDialog();
                    DialogUtil.getInstance().cancelProgressDialog();
                    DebugLogger.log(Log.DEBUG, LockSetActivity.class.getSimpleName(), "验证应用锁失败 i = " + i + "  ;  s = " + s);
                    if (myHandler != null) {
                        Message message = new Message();
                        message.what = VERIFY_PIN_FAIL;
                        message.arg1 = i;
                        message.obj = s;
                        myHandler.sendMessageDelayed(message, DELAY_TIME);
                    } else {
                        if (lockBaseSetFragment != null) {
                            lockBaseSetFragment.verifyFail(false);
                            lockBaseSetFragment.showPrompt(s, true);
                        }
                        if (i == 6019 || i == 6002) {
                            showWarnDialog(s, i);
                        }
                    }
                }

                @Override
                public void onStart() {

                }
            });
        } else {
            Toast.makeText(LockSetActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            if (lockBaseSetFragment != null) {
                lockBaseSetFragment.cancel();
            }
        }
    }

    /**
     * Saves the new credential on the server, choosing modify or first-time set by
     * isResetPassword. Without a network it shows a toast and cancels the fragment's input.
     */
    private void saveToService(final String lockPwd) {
        if (NetWorkUtil.isNetworkConnected(LockSetActivity.this)) {
            DialogUtil.getInstance().showProgressDialog(LockSetActivity.this);
            DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (lockBaseSetFragment != null) {
                        lockBaseSetFragment.cancel();
                    }
                }
            });
            if (isResetPassword) {
                //修改应用锁
                Log.i("EMMLOG", "Request setLock, LockType:" + mLockType);
                EMMClient.getInstance().getAction().modifyAppLock(this, oldPwd, lockPwd, mLockType, new EMMStateCallback() {
                    @Override
                    public void onSuccess(String s) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // Only after the server accepts does the app store the new PIN and lock
                        // type locally, so a failed request leaves the old local values in place.
                        PINManager.getInstance(getApplicationContext()).savePIN(lockPwd);
                        PINManager.getInstance(getApplicationContext()).saveLockType(mLockType);
                        CacheUtil.getInstance().setToken(EMMTokenUtil.getEMMTokenInfo(LockSetActivity.this));
                        // setToken and setPwd both get the same token value read from
                        // EMMTokenUtil.
                        CacheUtil.getInstance().setPwd(EMMTokenUtil.getEMMTokenInfo(LockSetActivity.this));
                        if (jqimUserInfo != null)
                            CacheUtil.getInstance().setUserName(jqimUserInfo.getUserCode());
                        //指纹锁保存成功则缓存密码，否则清空
                        if (EMMLockType.getLockType(mLockType) == EMMLockType.FINGERPRINT) {
                            // The plain credential is kept under "ic_fingerprint_pin" only for
                            // fingerprint locks. Any other type writes an empty string, which
                            // clears a value saved earlier.
                            CacheUtil.getInstance().saveAppData("ic_fingerprint_pin", lockPwd);
                        } else {
                            CacheUtil.getInstance().saveAppData("ic_fingerprint_pin", "");
                        }
                        Log.i("EMMLOG", "setLock success, LockType:" + mLockType);
                        DebugLogger.log(Log.VERBOSE, LockSetActivity.class.getSimpleName(), "修改应用锁成功 ");
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = SET_PIN_SUCCESS;
                            myHandler.sendMessageDelayed(message, DELAY_TIME);
                        } else {
                            if (lockBaseSetFragment != null) {
                                lockBaseSetFragment.setPinSuccess();
                            }
                            goHome();
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DebugLogger.log(Log.INFO, LockSetActivity.class.getSimpleName(), "修改应用锁失败" + " " + " i = " + i + "  ; s = " + s);
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = SET_PIN_FAIL;
                            message.arg1 = i;
                            message.obj = s;
                            myHandler.sendMessageDelayed(message, DELAY_TIME);
                        } else {
                            if (lockBaseSetFragment != null) {
                                lockBaseSetFragment.verifyFail(false);
                                lockBaseSetFragment.showPrompt(s, true);
                            }
                            // The failure path shows the message in the fragment. Codes 6002,
                            // 6003, 6005, 6007 and 6015 also open the warning dialog, which sends
                            // the user to login for each of these codes.
                            if (i == 6002 || i == 6003 || i == 6005 || i == 6007 || i == 6015) {
                                showWarnDialog(s, i);
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
            } else {
                // Passes PINManager's reset-needed flag along with the new credential when setting
                // a lock for the first time.
                boolean isPinNeedReset = PINManager.getInstance(LockSetActivity.this).isPinNeedReset();
                EMMClient.getInstance().getAction().setAppLock(this, lockPwd, mLockType, isPinNeedReset, new EMMStateCallback() {
                    @Override
                    public void onSuccess(String s) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        PINManager.getInstance(getApplicationContext()).savePIN(lockPwd);
                        PINManager.getInstance(getApplicationContext()).saveLockType(mLockType);
                        CacheUtil.getInstance().setToken(EMMTokenUtil.getEMMTokenInfo(LockSetActivity.this));
                        Log.i("EMMLOG", "token updated");
                        //指纹锁保存成功则缓存密码，否则清空
                        if (EMMLockType.getLockType(mLockType) == EMMLockType.FINGERPRINT) {
                            CacheUtil.getInstance().saveAppData("ic_fingerprint_pin", lockPwd);
                        } else {
                            CacheUtil.getInstance().saveAppData("ic_fingerprint_pin", "");
                        }
                        CacheUtil.getInstance().setPwd(EMMTokenUtil.getEMMTokenInfo(LockSetActivity.this));
                        if (jqimUserInfo != null)
                            CacheUtil.getInstance().setUserName(jqimUserInfo.getUserCode());
                        // Only the first-time set path records this action log entry; the modify
                        // path does not.
                        ICActionLogUtil.getInstance().addActionLogBykey("loginPageAction", "launchPINAction");
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = SET_PIN_SUCCESS;
                            myHandler.sendMessageDelayed(message, DELAY_TIME);
                        } else {
                            if (lockBaseSetFragment != null) {
                                lockBaseSetFragment.setPinSuccess();
                            }
                            // Reached only when the handler has been cleared; the handler path
                            // does the same fragment update and goHome.
                            Log.i("info", "onCreate 设置应用锁成功");
                            DebugLogger.log(Log.VERBOSE, LockSetActivity.class.getSimpleName(), "设置应用锁成功");
                            goHome();
                        }

                    }

                    @Override
                    public void onFail(int i, String s) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DebugLogger.log(Log.INFO, LockSetActivity.class.getSimpleName(), "设置应用锁失败 " + " i = " + i + "  ; s = " + s);
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = SET_PIN_FAIL;
                            message.arg1 = i;
                            message.obj = s;
                            myHandler.sendMessageDelayed(message, DELAY_TIME);
                        } else {
                            if (lockBaseSetFragment != null) {
                                lockBaseSetFragment.verifyFail(false);
                                lockBaseSetFragment.showPrompt(s, true);
                            }
                            if (i == 6002 || i == 6003 || i == 6005 || i == 6007 || i == 6015) {
                                showWarnDialog(s, i);
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }

        } else {
            Toast.makeText(LockSetActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            if (lockBaseSetFragment != null) {
                lockBaseSetFragment.cancel();
            }
        }

    }


    /**
     * 显示出错警告的dialog
     *
     * @param msg
     */
    protected void showWarnDialog(String msg, final int i) {
        // myHandler is cleared in onDestroy; a destroyed activity cannot show a dialog.
        if (myHandler == null) {
            return;
        }
        // The dialog can be closed only with its single button, because both back-cancel and
        // outside-touch cancel are turned off.
        CustomDialog.Builder builder = new CustomDialog.Builder(LockSetActivity.this);
        builder.setCanceled(false);
        builder.setCanceledOnTounchOutside(false);
        builder.setGravity(Gravity.CENTER).setLayoutId(R.layout.custom_wrap_content_dialog).setMessageColor("#333333")
                .setMessage(msg).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // These are the same codes that open the dialog after a failed save, and 6002 is
                // also one of the verify failure codes. The other code shown for verify, 6019,
                // only closes the dialog.
                if (i == 6002 || i == 6003 || i == 6005 || i == 6007 || i == 6015) {
                    //跳转回登录页面
                    goLogin();
                    LockSetActivity.this.finish();
                }
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create();
        customDialog.show();
    }


    private void requestBaseConfig() {
        // Asks the server for the base configuration. On success it reads the minimum length again
        // for the current lock type and passes it to lockBaseSetFragment, assigning a new
        // LockPINSetFragment to the field for every type other than NUMBER. A failure is only
        // logged.
        EMMClient.getInstance().getPrivateAction().requestBaseConfig(this, new EMMStateCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String success) {
                DebugLogger.log(Log.INFO, LockSetActivity.class.getSimpleName(), "请求基础配置成功" + success);
                if (lockBaseSetFragment != null) {
                    int POINT_NUM;
                    switch (EMMLockType.getLockType(mLockType)) {
                        case NUMBER:
                            POINT_NUM = PINManager.getInstance(LockSetActivity.this).getNumberMinLength();
                            break;
                        default:
                            lockBaseSetFragment = new LockPINSetFragment();
                            POINT_NUM = PINManager.getInstance(LockSetActivity.this).getPinMinLength();
                            break;
                    }
                    Log.i("info", "POINT_NUM  baseConfig = " + POINT_NUM);
                    lockBaseSetFragment.setPOINT_NUM(POINT_NUM);
                }
            }

            @Override
            public void onFail(int failCode, String failMsg) {
                DebugLogger.log(Log.DEBUG, LockSetActivity.class.getSimpleName(), "请求基础配置onFailcode:" + failCode + " ,failMsg:" + failMsg);
            }
        });
    }

    /**
     * Clears the lock cache, closes the other tracked screens and removes EMM data before opening
     * login. The order matters because the login screen should start with no cached session.
     */
    public void goLogin() {
        LockCache.clearData(LockSetActivity.this);
        ConfigUtil.getInst().exitAllUnless(LockSetActivity.this);
        ICBaseDataUtil.clearEmmAllData(LockSetActivity.this);
        Intent intent = new Intent(LockSetActivity.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts login as the only screen in a new task, so back
        // cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    /**
     * Leaves the screen after a successful save. A share flow continues with its own action and
     * file list. A first-time setup opens the main screen. Reset and reopen flows just finish and
     * return to the screen below.
     */
    public void goHome() {
        try {
            if (fromShare) {
                Intent intent1 = new Intent();
                intent1.setAction(fromShareAction);
                intent1.putExtra("filePathJson", filePathJson);
                intent1.putExtra("jq_from_share", true);
                startActivity(intent1);
            } else {
                if (!isResetPassword && !isReOpenPassword) {
                    Intent home = new Intent();
                    // The main screen is found by an implicit action built from the package name;
                    // if nothing matches, the exception is caught and the screen still finishes.
                    home.setAction(getPackageName() + ".action.MAIN_ACTION");
                    startActivity(home);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.finish();
    }


    /**
     * 仅在修改或免验证旧密码且允许取消时可返回
     */
    @Override
    public void onBackPressed() {
        // super is never called, so in every other case the back key does nothing. The user cannot
        // skip a required setup this way.
        if (isResetPassword || isUnVerifyOld) {
            if (needCancel)
                LockSetActivity.this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("info", "LockSetActivity onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null after super.onDestroy, so callbacks that arrive later take the direct
        // branches in the save and verify methods.
        myHandler = null;
    }

    /**
     * Static, and holds the activity only through a WeakReference, so delayed messages still in
     * the queue do not keep a destroyed activity in memory. It is built in onCreate with the
     * default constructor, so it uses the main thread's looper.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<LockSetActivity> mActivity;

        public MyHandler(LockSetActivity activity) {
            mActivity = new WeakReference<LockSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Drops the message once the activity has been collected. Each branch below calls
                // mActivity.get() again, and the catch stops any exception from reaching the
                // looper.
                if (mActivity.get() == null) {
                    return;
                }
                switch (msg.what) {
                    case CHANGE_TYPE:
                        // Rebuilds the fragment for the current mLockType, the same way
                        // changeLockType does.
                        mActivity.get().initFragment();
                        break;
                    case SET_PIN_SUCCESS:
                        if (mActivity.get().lockBaseSetFragment != null) {
                            mActivity.get().lockBaseSetFragment.setPinSuccess();
                        }

                        mActivity.get().goHome();
                        break;
                    // Receives the failure code in arg1 and the server message in obj. The same
                    // five codes as in the direct path open the warning dialog.
                    case SET_PIN_FAIL:
                        if (mActivity.get().lockBaseSetFragment != null) {
                            mActivity.get().lockBaseSetFragment.verifyFail(false);
                            mActivity.get().lockBaseSetFragment.showPrompt((String) msg.obj, true);
                        }
                        if (msg.arg1 == 6002 || msg.arg1 == 6003 || msg.arg1 == 6005 || msg.arg1 == 6007 || msg.arg1 == 6015) {
                            mActivity.get().showWarnDialog((String) msg.obj, msg.arg1);
                        }
                        break;
                    case VERIFY_PIN_SUCCESS:
                        if (mActivity.get().lockBaseSetFragment != null) {
                            mActivity.get().lockBaseSetFragment.verifySuccess();
                        }
                        break;
                    case VERIFY_PIN_FAIL:
                        if (mActivity.get().lockBaseSetFragment != null) {
                            mActivity.get().lockBaseSetFragment.verifyFail(false);
                            mActivity.get().lockBaseSetFragment.showPrompt((String) msg.obj, true);
                        }
                        // Mirrors the direct verify failure path: the prompt is always shown, and
                        // only codes 6019 and 6002 also open the warning dialog.
                        if (msg.arg1 == 6019 || msg.arg1 == 6002) {
                            mActivity.get().showWarnDialog((String) msg.obj, msg.arg1);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
