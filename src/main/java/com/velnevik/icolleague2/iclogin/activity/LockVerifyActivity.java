/*
 * Shows the unlock screen that checks the user with the verification method stored as the lock
 * type, and then either lets the user in or sends them back to login. onCreate reads the intent
 * extras and the stored type, and initFragment builds the matching verification fragment and gives
 * it the shared callBack. A match or a newly set PIN leads to goHome, which resets the unlock
 * state, optionally refreshes the SSO session, logs the action and routes to a share target, the
 * main screen or the previous screen. Running out of attempts or choosing forgot-password leads to
 * goLogin, which restores the default lock type, ends the IM connection, clears cached data and
 * starts LoginActivity.
 */
package com.velnevik.icolleague2.iclogin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICUpdateUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.iclogin.R;
import com.velnevik.icolleague2.iclogin.fragment.LockDynamicpwdVerifyFargment;
import com.velnevik.icolleague2.iclogin.fragment.LockPasswordVerifyFargment;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.fragment.LockBaseVerifyFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockFingerprintVerifyFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockNumVerifyFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockPINVerifyFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.ui.pattern.LockCache;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LockVerifyActivity extends SwipeBackActivity {

    protected boolean isClosePassword = false;//是否关闭密码
    protected boolean isResetPassword = false;//是否重置密码
    /**
     * Share extras from onCreate, passed on unchanged by goHome when fromShare is true.
     */
    protected String filePathJson;
    protected boolean fromShare;
    protected String fromShareAction;
    /**
     * Holds "1" to "4" in initFragment's mapping; any other value gives the PIN fragment.
     * changeToNum overwrites it.
     */
    protected String mLockType;//锁密码类型
    /**
     * Replaced on every initFragment call, so callBack always works on the fragment currently
     * shown.
     */
    private LockBaseVerifyFragment lockVerifyFargment;//锁密码检验的fargment

    /**
     * A single instance is handed to every fragment initFragment creates, so each verification
     * method reports back through the same paths.
     */
    private LockCallback callBack = new LockCallback() {
        @Override
        public void changeLockType(String lockType) {
            // Switching method rebuilds the fragment from scratch through changeToNum and
            // initFragment.
            changeToNum(lockType);

        }

        @Override
        public void verifyFailAndLoginAgain() {
            //验证失败次数用尽，重新登录
            goLogin();
        }

        @Override
        public void verifyPin(String pin) {
            //验证pin与pin系统中是否一致，验证是否成功
            if (lockVerifyFargment != null) {
                // Compares the entered PIN with the password stored for the current user id. An
                // empty or null PIN fails without a lookup. On a match the same PIN is saved again
                // and the pattern is flagged open before goHome.
                if (!TextUtils.isEmpty(pin) && pin.equals(LockCache.getPassword(LockVerifyActivity.this, CacheUtil.getInstance().getUserId()))) {
                    if (lockVerifyFargment != null) {
                        lockVerifyFargment.showPrompt(R.string.loginBase_label_pattern_login_success);//显示登录成功
                    }
                    //验证pin成功
                    LockCache.savePassword(LockVerifyActivity.this, CacheUtil.getInstance().getUserId(), pin);//更新pin
                    LockCache.saveOpenPattern(LockVerifyActivity.this, CacheUtil.getInstance().getUserId(), true);//更新pin状态开启
                    goHome();
                } else {
                    // A mismatch is passed to the fragment, which shows the failure.
                    lockVerifyFargment.verifyFail(true);
                }
            }

        }

        @Override
        public void setPin(String userId, String pin) {
            // Stores the PIN under the userId the fragment supplies, not under CacheUtil's current
            // user id.
            LockCache.savePassword(LockVerifyActivity.this, userId, pin);
            LockCache.saveOpenPattern(LockVerifyActivity.this, userId, true);
            goHome();
        }

        @Override
        public void forgetPwd() {
            //忘记密码重进登录页面
            goLogin();
        }

    };

    /**
     * Runs only when app data xmas_autologin is exactly "1" and the server config keeps passwords.
     * The request is sent with a null callback, so its result is not handled here.
     */
    private void reFreshXmasSession() {
        //刷新xmas session
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("xmas_autologin"), "1") && ServerConfig.getInstance().isSavePwd()) {
            LogUtil.getInstance().errorLog("解锁调 请求 ssoRequest");
            NetWork.getInstance().sendSSORequest(new GetSsoRequst(), null);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_verify);
        // Swipe-back is turned off, so the screen can be left only through verification or
        // onBackPressed.
        setSwipeBackEnable(false);
        ICViewUtil.setStatusBarTranslucentFullScreen(this, null, false);
        isClosePassword = getIntent().getBooleanExtra("isClosePassword", false);
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);

        fromShare = getIntent().getBooleanExtra("jq_from_share", false);
        filePathJson = getIntent().getStringExtra("filePathJson");
        fromShareAction = getIntent().getStringExtra("jq_share_action");

        // Must be read before initFragment, which switches on mLockType.
        mLockType = LockCache.getLockPwdType(this);

        initFragment();
    }

    public void goLogin() {

        //退出登录，把锁屏幕密码的类型换成首选项中的类型
        List<PinItem> pinList = InitConfig.getInstance().pinList;
        // Every pin item whose defaultValue is "true" writes its type, so when several are marked
        // default the last one in the list wins. Type "0" has no case in initFragment, so after
        // this the next unlock falls to the PIN fragment.
        if (pinList != null && !pinList.isEmpty()) {
            for (PinItem pinItem : pinList) {
                if ("true".equals(pinItem.defaultValue)) {
                    if ("icolleague2.0-gesturepwd".equals(pinItem.id)) {
                        LockCache.setLockPwdType(this, "0");
                    } else if ("icolleague2.0-numberpwd".equals(pinItem.id)) {
                        LockCache.setLockPwdType(this, "1");
                    } else if ("icolleague2.0-dynamicpwd".equals(pinItem.id)) {
                        LockCache.setLockPwdType(this, "2");
                    }
                }
            }
        }
        JQIMClient.clearToken();
        JQIMClient.disConnect();
        LockCache.clearData(this);
        // The stored password is reset unless app data ic_pin_is_un_clear is "1". The user id is
        // read here, before ICBaseDataUtil.clearICAllData runs.
        if (!"1".equals(CacheUtil.getInstance().getAppDataUnClear("ic_pin_is_un_clear"))) {
            LockCache.resetPassWord(this, CacheUtil.getInstance().getUserId());
        }
        ICBaseDataUtil.clearICAllData(this);
        // This activity is taken out of activitySet before ConfigUtil's exit(), and only then is
        // LoginActivity started and this screen finished.
        ConfigUtil.getInst().activitySet.remove(this);
        ConfigUtil.getInst().exit();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }


    /**
     * 填充进fragment，管理生命周期
     */
    protected void initFragment() {
        Bundle args = new Bundle();
        int lockTypeDefault = -1;
        // Maps the stored type to an index: "1" gives 0 (number), "3" gives 1 (fingerprint), "2"
        // gives 2 (dynamic password), "4" gives 3 (password), and anything else gives -1, which
        // falls to the PIN fragment. For example "3" gives 1, so the fingerprint fragment is built
        // and receives the user's stored password as oldPwd.
        switch (mLockType) {
            default:
                break;
            case "1":
                lockTypeDefault = 0;
                break;
            case "3":
                lockTypeDefault = 1;

                break;
            case "2":
                lockTypeDefault = 2;

                break;
            case "4":
                lockTypeDefault = 3;
                break;
        }
        switch (lockTypeDefault) {
            case 0:
                lockVerifyFargment = new LockNumVerifyFragment();
                break;
            case 1:
                lockVerifyFargment = new LockFingerprintVerifyFragment();
                args.putString("oldPwd", LockCache.getPassword(this, CacheUtil.getInstance().getUserId()));
                break;
            case 2:
                lockVerifyFargment = new LockDynamicpwdVerifyFargment();
                args.putBoolean("isFormLogin", false);
                break;
            case 3:
                lockVerifyFargment = new LockPasswordVerifyFargment();
                break;
            default:
                lockVerifyFargment = new LockPINVerifyFragment();
                break;
        }
        // Arguments and the callback are set before the fragment is shown. The remaining unlock
        // count for the current user is applied to the same instance after the transaction is
        // committed.
        lockVerifyFargment.setArguments(args);
        lockVerifyFargment.setCallBack(callBack);
        showFragment(lockVerifyFargment);
        lockVerifyFargment.setmUnlockCount(LockCache.getLockCount(this, CacheUtil.getInstance().getUserId()));
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null && fragment != null) {
                // replace keeps a single verification fragment in base_verify_layout, so switching
                // method discards the previous one.
                transaction.replace(R.id.base_verify_layout, fragment);
                transaction.commit();
            }
        }

    }

    /**
     * 通过回调切换方式实现"切换登录"
     */
    public void changeToNum(String lockType) {
        // Takes any lock type, not only the numeric one, and rebuilds the fragment for it.
        mLockType = lockType;
        initFragment();
    }

    /*
    * 跳到首页
    * */
    public void goHome() {
        //记录成功登录后登录次数回到三次
        LockCache.saveLockCount(this, 3, CacheUtil.getInstance().getUserId());
        LockCache.saveOnBackgroundTime(this, -1L);
        //刷新xmas session
        // 调 请求 ssoRequest
        reFreshXmasSession();

        ICActionLogUtil.getInstance().addActionLogBykey("launchPageAction", "launchPINAction");
        ICActionLogUtil.getInstance().uploadActionLog();

        ICContext.getInstance().finishGuideActivity();
        try {
            // A share launch re-sends the share action with its file JSON. With no other tracked
            // activity, the package's MAIN_ACTION is started. Otherwise the activity is only
            // removed from activitySet, so finishing returns to the screen below. Start failures
            // are caught so that the code below still runs.
            if (fromShare) {
                Intent intent = new Intent();
                intent.setAction(fromShareAction);
                intent.putExtra("filePathJson", filePathJson);
                intent.putExtra("jq_from_share", true);
                startActivity(intent);
            } else if (ICContext.getInstance().isActivityEmpty()) {
                ConfigUtil.getInst().activitySet.remove(this);
                Intent intent = new Intent();
                intent.setAction(getPackageName() + ".action.MAIN_ACTION");
                startActivity(intent);
            } else {
                ConfigUtil.getInst().activitySet.remove(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the screen was opened to turn the lock off, a successful check resets the password
        // for the lock user id and marks the pattern closed for the current user.
        if (isClosePassword) {
            LockCache.resetPassWord(this, LockCache.getLockUserId(this));
            LockCache.saveOpenPattern(this, CacheUtil.getInstance().getUserId(), false);
        }

        ICUpdateUtil.sendUpdateRequest();//登录后更新消息
        finish();

    }

    /**
     * Zero at start, so the first back press always counts as more than 2000 ms later.
     */
    private long exitTime = 0;//上次按返回键的时间

    @Override
    public void onBackPressed() {
        //关闭或重设密码时直接关闭页面
        if (isResetPassword || isClosePassword) {
            finish();
            return;
        }
        // Two presses within 2000 ms exit. For example, a press at t shows the toast and stores t,
        // and a press at t+1500 gives 1500 ≤ 2000, so ConfigUtil exits, the activity finishes and
        // System.exit(0) ends the process.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), R.string.base_toast_quit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            ConfigUtil.getInst().exit();
            this.finish();
            System.exit(0);
        }
    }


    @Override
    protected void onDestroy() {
        // The content view is swapped for base_view_null before super.onDestroy runs.
        setContentView(R.layout.base_view_null);
        super.onDestroy();
    }

}
