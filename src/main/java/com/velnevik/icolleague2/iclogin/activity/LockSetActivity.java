/*
 * Lets the user set up or reset an app lock, choosing a setup screen from the stored lock type and
 * then finishing once a lock is saved. onCreate reads intent flags and the stored lock type, and
 * initFragment places a matching fragment wired to the shared callBack. Fragments report back
 * through callBack, which stores or checks the PIN, switches lock type by rebuilding the fragment,
 * or sends the user to login. goHome persists the result, then opens the share target or the main
 * screen unless this is a reset.
 */
package com.velnevik.icolleague2.iclogin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.iclogin.R;
import com.velnevik.icolleague2.iclogin.fragment.LockDynamicpwdVerifyFargment;
import com.velnevik.icolleague2.iclogin.fragment.LockPasswordSetFargment;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.fragment.LockBaseSetFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockFingerprintSetFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockNumSetFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockPINSetFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.ui.pattern.LockCache;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LockSetActivity extends SwipeBackActivity {

    /**
     * The setup fragment most recently built by initFragment; callBack uses it to report PIN
     * results and checks it for null first.
     */
    private LockBaseSetFragment lockBaseSetFragment;

    protected String mLockType;
    /**
     * Taken from the intent and forwarded only to the dynamic-password fragment (type "2").
     */
    protected String password;
    //是否是重置密码
    protected boolean isReOpenPassword = false;
    protected boolean isResetPassword = false;
    /**
     * Passed to each non-dynamic fragment, forced to true by changeLockType, and one of the two
     * flags that let back press close the screen.
     */
    protected boolean isUnVerifyOld;

    /**
     * The three share fields are only read in goHome, to forward the user to the share action with
     * the file path JSON.
     */
    private boolean fromShare;
    private String filePathJson;
    private String fromShareAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_set);
        setSwipeBackEnable(false);
        //设置透明状态栏
        ICViewUtil.setStatusBarTranslucentFullScreen(this, null, false);
        // An empty cached "pin-text-color" value triggers a parse of the app XML file before the
        // lock type is read and any fragment is built.
        if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            parseXmlFile.parseXml(this);
        }
        isReOpenPassword = getIntent().getBooleanExtra("BUNDLE_IS_RESET_LOCK", false);
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        isUnVerifyOld = getIntent().getBooleanExtra("isUnVerifyOld", false);
        fromShare = getIntent().getBooleanExtra("jq_from_share", false);
        filePathJson = getIntent().getStringExtra("filePathJson");
        fromShareAction = getIntent().getStringExtra("jq_share_action");
        password = getIntent().getStringExtra("password");

        // mLockType must not be null here, because the switch in initFragment throws on a null
        // String; changeLockType can later replace it and goHome stores the final value.
        this.mLockType = LockCache.getLockPwdType(this);
        initFragment();
    }

    protected void initFragment() {
        // The dynamic password type shows its verify fragment, which reports through setPin
        Fragment fragment = lockBaseSetFragment;
        Bundle bundle = new Bundle();
        // "1", "3" and "4" select the number, fingerprint and password setup fragments, "2" the
        // dynamic verify fragment, and any other value falls back to the PIN fragment. In the "2"
        // case the method returns early, so lockBaseSetFragment keeps its earlier value (null on
        // first call).
        switch (mLockType) {
            case "2":
                bundle.putBoolean("isFormLogin", true);
                bundle.putString("password", password);
                LockDynamicpwdVerifyFargment dynamicpwdFargment = new LockDynamicpwdVerifyFargment();
                bundle.putString("userId", CacheUtil.getInstance().getUserId());
                dynamicpwdFargment.setArguments(bundle);
                dynamicpwdFargment.setCallBack(callBack);
                showFragment(dynamicpwdFargment);
                return;
            case "1":
                fragment = new LockNumSetFragment();
                bundle.putBoolean("isResetPassword", isResetPassword);
                bundle.putBoolean("isUnVerifyOld", isUnVerifyOld);
                bundle.putString("userId", CacheUtil.getInstance().getUserId());
                break;
            case "4":
                fragment = new LockPasswordSetFargment();
                bundle.putString("userId", CacheUtil.getInstance().getUserId());
                bundle.putBoolean("isResetPassword", isResetPassword);
                bundle.putBoolean("isUnVerifyOld", isUnVerifyOld);
                break;
            case "3":
                fragment = new LockFingerprintSetFragment();
                bundle.putString("userId", CacheUtil.getInstance().getUserId());
                // The fingerprint setup also receives the user's currently stored password as
                // "oldPwd".
                bundle.putString("oldPwd", LockCache.getPassword(this, CacheUtil.getInstance().getUserId()));
                bundle.putBoolean("isResetPassword", isResetPassword);
                bundle.putBoolean("isUnVerifyOld", isUnVerifyOld);
                break;
            default:
                fragment = new LockPINSetFragment();
                bundle.putBoolean("isResetPassword", isResetPassword);
                bundle.putBoolean("isUnVerifyOld", isUnVerifyOld);
                bundle.putString("userId", CacheUtil.getInstance().getUserId());
                break;
        }
        lockBaseSetFragment = (LockBaseSetFragment) fragment;
        lockBaseSetFragment.setArguments(bundle);
        lockBaseSetFragment.setCallBack(callBack);
        showFragment(fragment);
    }

    /**
     * Replaces whatever sits in base_set_layout, so repeated calls from changeLockType swap
     * screens instead of stacking them; any exception, such as commit after state is saved, is
     * printed and swallowed.
     */
    private void showFragment(Fragment fragment) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager == null)
                return;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction == null || fragment == null)
                return;
            fragmentTransaction.replace(R.id.base_set_layout, fragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the user's stored lock password and lock data, then starts login with NEW_TASK and
     * CLEAR_TASK so no earlier screen stays behind it.
     */
    public void goLogin() {
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getUserId())) {
            LockCache.resetPassWord(this, CacheUtil.getInstance().getUserId());
        }
        LockCache.clearData(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void goHome() {
        try {
            // Saving -1 as the background time and storing the user id, lock type and open flag
            // must happen before navigation, so the next screen sees the new lock.
            LockCache.saveOnBackgroundTime(this, -1L);
            reFreshXmasSession();
            LockCache.saveLockUserId(CacheUtil.getInstance().getUserId(), this);
            LockCache.setLockPwdType(this, mLockType);
            // Fingerprint data is kept only when the chosen type is "3"; any other type empties
            // it.
            if (!TextUtils.equals(mLockType, "3")) {
                CacheUtil.getInstance().setFingerprintData("");
            }
            ICActionLogUtil.getInstance().addActionLogBykey("loginPageAction", "launchPINAction");
            ICActionLogUtil.getInstance().uploadActionLog();
            LockCache.saveOpenPattern(this, CacheUtil.getInstance().getUserId(), true);
            if (fromShare) {
                Intent intent = new Intent();
                intent.setAction(fromShareAction);
                intent.putExtra("filePathJson", filePathJson);
                intent.putExtra("jq_from_share", true);
                startActivity(intent);
            } else if (!isResetPassword && !isReOpenPassword) {
                Intent intent = new Intent();
                intent.setAction(getPackageName() + ".action.MAIN_ACTION");
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish runs 100 ms later even if a step above threw, giving the started activity a
        // moment to launch first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    private void reFreshXmasSession() {
        // A silent SSO request is sent only when the cached "xmas_autologin" value is "1" and the
        // server config saves the password.
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("xmas_autologin"), "1") && ServerConfig.getInstance().isSavePwd()) {
            GetSsoRequst request = new GetSsoRequst();
            NetWork.getInstance().sendSSORequest(request, null);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back is ignored during first-time setup and only closes the
        // screen for a reset or unverified change.
        if (isResetPassword || isUnVerifyOld) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private LockCallback callBack = new LockCallback() {

        @Override
        public void verifyFailAndLoginAgain() {
            goLogin();
        }

        @Override
        public void changeLockType(String type) {
            // Switching type rebuilds the fragment with isUnVerifyOld true, so the new fragment
            // receives that flag and back press can now close the screen.
            isUnVerifyOld = true;
            mLockType = type;
            initFragment();
        }

        @Override
        public void setPin(String userId, String pin) {
            // The PIN is saved and the lock marked open before goHome, which then stores the user
            // id and type and finishes.
            LockCache.savePassword(LockSetActivity.this, userId, pin);
            LockCache.saveOpenPattern(LockSetActivity.this, userId, true);
            if (lockBaseSetFragment != null) {
                lockBaseSetFragment.setPinSuccess();
            }
            goHome();

        }

        @Override
        public void verifyPin(String pin) {
            if (lockBaseSetFragment != null) {
                // An empty or null pin always fails; for example "1234" succeeds only when the
                // current user's stored password is "1234".
                if (!TextUtils.isEmpty(pin) && pin.equals(LockCache.getPassword(LockSetActivity.this, CacheUtil.getInstance().getUserId()))) {
                    lockBaseSetFragment.verifySuccess();
                } else {
                    lockBaseSetFragment.verifyFail(true);
                }
            }
        }

        @Override
        public void forgetPwd() {
        }
    };


}
