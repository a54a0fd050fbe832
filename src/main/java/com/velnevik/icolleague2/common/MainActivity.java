/*
 * Hosts the main tabbed screen, switching fragments through a FragmentNavigator as the
 * CustomTabView reports taps, and reacts to local broadcasts for refresh, tab switching, unread
 * counts, session loss and post-login ads. onCreate registers the receiver and network observer;
 * once the phone-state and storage permissions are held, initData builds the tabs, and onResume
 * then refreshes init data, badges and any pending push. A background refresh sends
 * GetInitVersion, whose reply reaches success and starts DownLoadInitTask, and may fetch the ad
 * list. Each ad is shown at once, placed as an image on a tab fragment, or parked in adMap until
 * its tab opens, with parseDisplayStrategy recording shown ads in CacheUtil under MD5 keys. The
 * dialog and backEnable fields are shared between the receiver and showWarnning, which blocks keys
 * until the user confirms.
 */
package com.velnevik.icolleague2.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.adapter.TabFragmentAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.WebViewActivity;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.ICUpdateUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.bean.RelustDataBean;
import com.velnevik.icolleague2.emmmain.util.DownLoadInitTask;
import com.velnevik.icolleague2.emmmain.util.ICAdvertisingDialog;
import com.velnevik.icolleague2.emmmain.util.ICAdvertisingRequst;
import com.velnevik.icolleague2.emmmain.util.ICMainUtil;
import com.velnevik.icolleague2.emmmain.util.ICValidateThirdAdRequst;
import com.velnevik.icolleague2.push.util.JQPushClient;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.OnBack;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.GetInitVersion;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomTabView;
import com.velnevik.icolleague2.view.FragmentNavigator;
import com.velnevik.icolleague2.view.JQGifImageView;
import com.velnevik.ui.pattern.LockCache;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页类
 *
 */
public class MainActivity extends BaseActivity implements NetWorkCallback, CustomTabView.OnTabCheckListener {

    /**
     * Tab bar whose taps come back through onTabSelected; it also carries the unread badges,
     * addressed by module id.
     */
    private CustomTabView mCustomTabView;
    /**
     * Time in ms of the last back press that showed the quit toast; a second back press within
     * 2000 ms of it exits.
     */
    private long exitTime = 0;
    /**
     * Kept so onDestroy can unregister the same instance from LocalBroadcastManager.
     */
    private CustomDialogReceiver customDialogReceiver;
    /**
     * Supplies modelMap, the ordered tab models whose positions match mNavigator's fragment
     * positions and CustomTabView's items.
     */
    private TabFragmentAdapter tabFragmentAdapter;
    /**
     * Set through setOnBack; onKeyDown gives it the first chance to consume the back key.
     */
    private OnBack onBack;
    private FragmentNavigator mNavigator;
    /**
     * The warning dialog from showWarnning; package-visible so CustomDialogReceiver can dismiss it
     * and reset it to null. While it is non-null and showing, onResume skips all of its refresh
     * work.
     */
    Dialog dialog = null;
    /**
     * Cleared by the warning's button and by the receiver whenever it dismisses the warning.
     */
    private boolean backEnable;
    /**
     * The one advertising dialog on screen; showDialog dismisses the previous one before creating
     * a new one, and onPause pauses it.
     */
    private ICAdvertisingDialog icAdvertisingDialog;
    /**
     * Ad dialog details keyed by route string, filled by initICAdertisingRequest; an entry is
     * removed and shown the first time its tab is opened. Stays null until the first ad reply, and
     * refreshData only requests ads while it is null.
     */
    private Map<String, JSONObject> adMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        LogUtil.getInstance().errorLog("ScannerDemoActivity onCreate ");
        setSwipeBackEnable(false);
        // Subscribes this activity to GetInitVersion results, which success filters by request
        // tag; onDestroy removes the subscription.
        NetWorkObserver.getInstance().addObserver(this, GetInitVersion.class);
        // The receiver holds the activity only through a WeakReference, so a registered receiver
        // does not keep the activity strongly reachable.
        customDialogReceiver = new CustomDialogReceiver(this);
        // Only the actions added to this filter reach the receiver; a new action handled in
        // onReceive has to be added here as well.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getICMainRefreshAction(this));
        filter.addAction(Constants.getSetCurrentFragmentAction(this));
        filter.addAction(Constants.getSessionTimeOutReceiverAction(this));
        filter.addAction(Constants.getUpdateUnreadNumAction(this));
        filter.addAction(Constants.getInitAfterLoginAction(this));
        filter.addAction(Constants.getEMMSessionRefreshAction(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(customDialogReceiver, filter);
        tabFragmentAdapter = new TabFragmentAdapter(this);
        // Fragments are placed in fragment_container and indexed by the same positions as
        // tabFragmentAdapter.modelMap.
        mNavigator = new FragmentNavigator(getSupportFragmentManager(), tabFragmentAdapter, R.id.fragment_container);
        mCustomTabView = (CustomTabView) findViewById(R.id.custom_tab_container);
        // Tab setup waits for the PHONE_STATE_AND_STORAGE permissions; if they are missing,
        // initData runs later from onRequestPermissionsResult under request code 1008.
        if (!PermissionUtil.hasPermission(this, PermissionUtil.PHONE_STATE_AND_STORAGE)) {
            PermissionUtil.requestPermission(this, PermissionUtil.PHONE_STATE_AND_STORAGE, 1008);
        } else {
            initData();
        }
        // 初始化x5内核
        QbSdk.initX5Environment(MainActivity.this, new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
        // Lets the X5 core download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
    }

    /**
     * Builds the tab bar from modelMap, preloads the chat tab, applies the cached bar background,
     * selects the default tab and then starts either the update check or the EMM hook. Reached
     * from onCreate when the permissions are already held, otherwise from
     * onRequestPermissionsResult.
     */
    private void initData() {
        mCustomTabView.refrehsTabViews(tabFragmentAdapter.modelMap, 0);
        mCustomTabView.setOnTabCheckListener(this);
        // An index of -1 means no tab has the id "chat_icolleague2"; otherwise that fragment is
        // shown before the default tab is selected below.
        int i = tabFragmentAdapter.getCurrentIndexById("chat_icolleague2");
        if (i > -1) {
            mNavigator.showFragment(i);
        }
        try {
            // The cached value is either a colour string starting with "#", such as "#FFFFFF", or
            // a drawable name in this package; a malformed colour makes parseColor throw, which
            // the catch absorbs, leaving the default background.
            String bgColor = CacheUtil.getInstance().getAppDataUnClear("ic_main_module_bg_color");
            if (!TextUtils.isEmpty(bgColor)) {
                if (bgColor.startsWith("#")) {
                    mCustomTabView.setBackgroundColor(Color.parseColor(bgColor));
                } else {
                    if (getResources() != null) {
                        // Builds a qualified name such as "<package>:drawable/tab_bg";
                        // getIdentifier returns 0 when no such drawable exists, so nothing is set.
                        int resourceId = getResources().getIdentifier(getPackageName() + ":drawable/" + bgColor, null, null);
                        if (resourceId > 0) {
                            mCustomTabView.setBackgroundResource(resourceId);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        int defaultIndex = tabFragmentAdapter.getDefaultIndex();
        // Logs an action under the default tab's tag before selecting that tab.
        ICActionLogUtil.getInstance().addActionLogBykey(tabFragmentAdapter.modelMap.get(defaultIndex).tag);
        mCustomTabView.setCurrentItem(defaultIndex);
        // The update check runs only when the EMM_OPEN meta-data is false and no pattern lock is
        // open for the current lock user.
        if (!AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN") && !LockCache.getOpenPattern(this, LockCache.getLockUserId(this))) {
            ICUpdateUtil.sendUpdateRequest();// 检查版本更新
        }

        // With EMM_OPEN set, the EMM hook is told of creation; onDestroy makes the matching
        // onMainActivityDestroy call.
        if (AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN")) {
            if (ICApplication.emmInit != null) {
                ICApplication.emmInit.onMainActivityCreate(this);
            }
        }
    }

    @Override
    public void onTabSelected(View v, int position, boolean iSselected) {
        try {
            Log.i("info", "mainActivity onTabSelected = " + iSselected);
            if (TextUtils.isEmpty(CacheUtil.getInstance().getUserId()) && iSselected) {
                Toast.makeText(this, R.string.main_init_ic_data, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.equals(tabFragmentAdapter.modelMap.get(position).tabBarType, "-1")) {
                if (AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN")) {
                    // With EMM_OPEN the EMM app store controller opens the app, otherwise the
                    // plain app store controller; if the chosen controller is null the tap does
                    // nothing, and the current fragment stays on screen either way.
                    if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                        ICContext.getInstance().getEMMICAppStoreController().openApp(this, tabFragmentAdapter.modelMap.get(position).appCode, null);
                    }

                } else {
                    if (ICContext.getInstance().getAppStoreController() != null) {
                        ICContext.getInstance().getAppStoreController().openApp(this, tabFragmentAdapter.modelMap.get(position).appCode);
                    }
                }
            } else {
                // Re-tapping the tab already shown returns here, so the fragment is not re-shown
                // and adMap is not consulted.
                if (mNavigator.getCurrentPosition() == position) {
                    if (mNavigator.getFragment(position) instanceof BaseFragment) {
                        ((BaseFragment) mNavigator.getFragment(position)).tabOnClick();
                    }
                    return;
                }
                mNavigator.showFragment(position);
                if (adMap != null) {
                    String route = "icolleague2://bin/" + tabFragmentAdapter.modelMap.get(position).id;
                    JSONObject jsonObject = adMap.remove(route);
                    if (jsonObject != null) {
                        parseDisplayStrategy(route, jsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新每个tab
     *
     * @param index 需要刷新的tab下标
     */
    public void onRefresh(int index) {
        // Passes true to showFragment; the receiver calls this to refresh the default tab when it
        // is already current.
        mNavigator.showFragment(index, true);
    }

    /**
     * 发送初始化获取数据version请求
     */
    private void refreshData() {
        // Runs off the main thread; with EMM_OPEN false the init-version request is sent, and the
        // ad request only when no adMap exists yet and the cached "ic_advertising_open" flag
        // equals "1". Results come back through success and the ad callback, so nothing here
        // touches views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (!AppManagerUtil.getBooleanMetaDataByKey(MainActivity.this, "EMM_OPEN")) {
                    NetWork.getInstance().sendRequest(new GetInitVersion());
                    if (adMap == null && TextUtils.equals(CacheUtil.getInstance().getAppDataUnClear("ic_advertising_open"), "1")) {
                        initICAdertisingRequest();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so refreshPushData, run from the following onResume, reads
        // the newest push extras rather than the launch intent.
        setIntent(intent);
    }

    /**
     * 刷新推送数据
     */
    private void refreshPushData() {
        // Handles a push that opened this activity, only when the user is logged in (isICLogin)
        // and the intent carries fromPush true. The EMM app store controller gets the first try;
        // if it is absent or returns false, ICMainUtil.dealPushMessage handles the content and
        // returns a module id whose tab, if found, is selected.
        try {
            int tabIndex = -1;
            boolean pushOpen = getIntent().getBooleanExtra("fromPush", false);
            if (CacheUtil.getInstance().isICLogin() && pushOpen) {
                String pushContent = getIntent().getStringExtra("param");
                String logContent = " pushContent = " + pushContent + " fromPush = " + getIntent().getBooleanExtra("fromPush", false);
                Log.i("info", "ScannerDemoActivity pushContent = " + logContent);
                LogUtil.getInstance().debugLog(logContent);
                // The empty intent makes a later onResume see fromPush false, so the same push is
                // not handled twice; it has to come after param has been read.
                setIntent(new Intent());// 解析完之后清空intent数据,防止重复执行
                if ((ICContext.getInstance().getEMMICAppStoreController() != null && !ICContext.getInstance().getEMMICAppStoreController().openPushMessage(MainActivity.this, pushContent))
                        || ICContext.getInstance().getEMMICAppStoreController() == null) {
                    String moduleId = ICMainUtil.dealPushMessage(MainActivity.this, pushContent);
                    tabIndex = tabFragmentAdapter.getCurrentIndexById(moduleId);
                }
            }
            // tabIndex stays -1 when there was no push, when the EMM controller handled it, or
            // when the module id matches no tab, and the tab then stays unchanged.
            if (tabIndex > -1) {
                mCustomTabView.setCurrentItem(tabIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Does nothing while the warning dialog is showing; if the session is no longer logged in
        // and a message controller exists, it reports a SESSION_TIMEOUNT logout to that controller
        // and stops there.
        super.onResume();
        try {
            if (dialog == null || !dialog.isShowing()) {
                if (!CacheUtil.getInstance().isLogin() && ICContext.getInstance().getMessageController() != null) {
                    ICContext.getInstance().getMessageController().sessionTimeOut(this, LogoutType.SESSION_TIMEOUNT);
                    return;
                }
                // The refresh steps need a cached user id; without one the screen is left as it
                // is.
                if (!TextUtils.isEmpty(CacheUtil.getInstance().getUserId())) {
                    refreshData();
                    //刷新未读消息
                    String num = CacheUtil.getInstance().getAppData("ic_wc_unReadNum");
                    // An empty or "0" count becomes "", so the string "0" is never passed to the
                    // working-circle badge.
                    if (TextUtils.isEmpty(num) || TextUtils.equals(num, "0")) {
                        num = "";
                    }
                    mCustomTabView.addMapUnReadNum(mNavigator.getCurrentPosition(), "workingcircle_icolleague2", num);
                    // Being back on the main screen clears notifications and resets the launcher
                    // badge count to 0.
                    JQPushClient.clearNotification(this);
                    ICViewUtil.setShortcutBadger(this, 0);
                    if (CacheUtil.getInstance().isICLogin() && ICContext.getInstance().getWCController() != null) {
                        ICContext.getInstance().getWCController().refreshUnReadState();
                    }
                    // Push handling runs last, after the data refresh has started, and may switch
                    // the tab.
                    refreshPushData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad dialog is paused, not dismissed, when the activity leaves the foreground.
        if (icAdvertisingDialog != null) {
            icAdvertisingDialog.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // backEnable is true only while the warning from showWarnning is on screen. Every key,
        // including back, is swallowed until the warning is closed.
        if (backEnable) {
            return true;
        }
        // On back key-down the registered OnBack is asked first; if it returns true nothing else
        // happens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (onBack != null) {
                if (onBack.onBackClick()) {// 判断当前tab点击是否自己处理back键的退出动作
                    //如果只需要处理当前页面的事件，不做其他处理
                    return true;
                }
            }
            // Double press to quit: a press at 10000 ms shows the toast and stores 10000; a second
            // press at 11500 ms is within 2000 ms, so cache files are deleted, ConfigUtil exits
            // and the activity finishes. A second press at 12500 ms only shows the toast again and
            // restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {

                Toast.makeText(getApplicationContext(), R.string.main_toast_quit_warnning, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                //清理缓存目录下文件
                FileUtil.deleteFiles(FileUtil.getFilePath(this));
                ConfigUtil.getInst().exit();
                finish();
            }
            // Every back key-down is consumed here, so the default finish on back never runs.
            return true;
        }
        // Other keys, and back events that are not key-down, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The empty body replaces the base hook, so no top-layout styling is applied for this screen.
     */
    @Override
    protected void initTopLayoutStyle(Activity activity, View view) {
    }

    /**
     * Dispatches local broadcasts to the activity by action string and works on its fields
     * directly. The whole body sits in one catch, so any failure is printed and that broadcast is
     * dropped.
     */
    public static class CustomDialogReceiver extends BroadcastReceiver {
        private final WeakReference<MainActivity> mActivity;

        public CustomDialogReceiver(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String action = intent.getAction();
                // Clears Glide's in-memory image cache for the application context.
                if (TextUtils.equals(action, Constants.getClearMemoryImageCacheAction(arg0))) {
                    Glide.get(ICContext.getInstance().getAndroidContext()).clearMemory();
                } else if (TextUtils.equals(action, Constants.getICMainRefreshAction(arg0))) {
                    // Without resetFragmentId this is a full refresh: close any warning, re-run
                    // refreshData, then refresh the default tab in place or switch to it; with an
                    // id, all fragments are reset through the navigator.
                    String resetFragmentId = intent.getStringExtra("resetFragmentId");
                    if (TextUtils.isEmpty(resetFragmentId)) {
                        // Dismissing here also clears dialog and backEnable, so keys work again
                        // and the next onResume is no longer blocked.
                        if (mActivity.get().dialog != null && mActivity.get().dialog.isShowing()) {
                            mActivity.get().dialog.dismiss();
                            mActivity.get().dialog = null;
                            mActivity.get().backEnable = false;
                        }
                        mActivity.get().refreshData();
                        // If the default tab already shows, onRefresh re-shows it; otherwise
                        // selecting it through the tab view moves to it.
                        int defaultIndex = mActivity.get().tabFragmentAdapter.getDefaultIndex();
                        if (defaultIndex == mActivity.get().mNavigator.getCurrentPosition()) {
                            mActivity.get().onRefresh(mActivity.get().mNavigator.getCurrentPosition());
                        } else {
                            mActivity.get().mCustomTabView.setCurrentItem(defaultIndex);
                        }
                    } else {
                        mActivity.get().tabFragmentAdapter.getCurrentIndexById(resetFragmentId);
                        mActivity.get().mNavigator.resetFragments();
                    }
                } else if (TextUtils.equals(action, Constants.getEMMSessionRefreshAction(arg0))) {
                    // An EMM session refresh drops the user-info request and cancels every pending
                    // ICHttpClient request, then closes any warning the same way as a refresh.
                    ICHttpClient.getInstance().removeRequestByUrl(ConfigUtil.getInst().getICUserInfoUrl());
                    ICHttpClient.getInstance().cancelAllRequest();
                    if (mActivity.get().dialog != null && mActivity.get().dialog.isShowing()) {
                        mActivity.get().dialog.dismiss();
                        mActivity.get().dialog = null;
                        mActivity.get().backEnable = false;
                    }
                } else if (TextUtils.equals(action, Constants.getInitAfterLoginAction(arg0))) {
                    // The ad dialog appears only when showAdvertising is true and isShow equals 1;
                    // content, btnText and imgUrl are passed to ICMainUtil unchanged.
                    boolean isOpen = intent.getBooleanExtra("showAdvertising", false);
                    if (isOpen && (intent.getIntExtra("isShow", 0) == 1)) {//是否显示广告
                        ICMainUtil.showICAdvertisingDilog(mActivity.get(), intent.getStringExtra("content"), intent.getStringExtra("btnText"), intent.getStringExtra("imgUrl"));
                    }
                } else if (TextUtils.equals(action, Constants.getSessionTimeOutReceiverAction(arg0))) {
                    // INIT_CHANGE warns without clearing the session; PWD_CHANGE, SESSION_TIMEOUNT
                    // and any other or missing type warn and clear it, the unknown cases with the
                    // timeout text.
                    LogoutType logoutType = (LogoutType) intent.getSerializableExtra("type");
                    if (LogoutType.INIT_CHANGE.equals(logoutType)) {
                        mActivity.get().showWarnning(mActivity.get().getString(R.string.main_dialog_init_file_change), false);
                    } else if (LogoutType.PWD_CHANGE.equals(logoutType)) {
                        mActivity.get().showWarnning(mActivity.get().getString(R.string.loginBase_dialog_pwd_change), true);
                    } else if (LogoutType.SESSION_TIMEOUNT.equals(logoutType)) {
                        mActivity.get().showWarnning(mActivity.get().getString(R.string.loginBase_dialog_session_timeout), true);
                    } else {
                        mActivity.get().showWarnning(mActivity.get().getString(R.string.loginBase_dialog_session_timeout), true);
                    }
                } else if (TextUtils.equals(action, Constants.getSetCurrentFragmentAction(arg0))) {
                    // Ignored if the tab view or the adapter is not set.
                    if (mActivity.get().mCustomTabView == null || mActivity.get().tabFragmentAdapter == null) {
                        return;
                    }
                    String fragmentId = intent.getStringExtra("fragmentId");
                    mActivity.get().mCustomTabView.setCurrentItem(mActivity.get().tabFragmentAdapter.getCurrentIndexById(fragmentId));
                } else if (TextUtils.equals(action, Constants.getUpdateUnreadNumAction(arg0))) {
                    // A missing num reads as 0 and a missing moduleId means the chat tab, so a
                    // broadcast with no extras sets the chat badge to "0".
                    int num = intent.getIntExtra("num", 0);
                    String moduleId = intent.getStringExtra("moduleId");
                    if (TextUtils.isEmpty(moduleId)) {
                        moduleId = "chat_icolleague2";
                    }
                    if (mActivity.get().mCustomTabView != null) {
                        mActivity.get().mCustomTabView.addMapUnReadNum(mActivity.get().mNavigator.getCurrentPosition(), moduleId, "" + num);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setOnBack(OnBack onBack) {
        // Stores the handler that onKeyDown asks first on back; onDestroy sets it to null.
        this.onBack = onBack;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN")) {
            if (ICApplication.emmInit != null) {
                ICApplication.emmInit.onMainActivityDestroy(this);
            }
        }
        try {
            NetWorkObserver.getInstance().removeObserver(this, GetInitVersion.class);
            if (customDialogReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(customDialogReceiver);
            }
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Dropping the receiver and back handler references lets them be collected with the
            // activity.
            customDialogReceiver = null;
            onBack = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1008) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                initData();
            } else {
                PermissionUtil.showMissingPermissionDialog(this, getString(R.string.base_dialog_permission_base_text), true);
            }
        }
    }

    @Override
    public void success(String result, Response response, Object... args) {
        try {
            if (response != null && response.request().tag().equals(GetInitVersion.class.getSimpleName())) {
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    RelustDataBean relustDataBean = gson.fromJson(result, RelustDataBean.class);
                    if (relustDataBean.getData() != null) {
                        new DownLoadInitTask(this).execute(relustDataBean.getData().toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int code, String message, Object... args) {

    }

    /**
     * Shows one modal warning on the newest activity in activitySet and blocks keys through
     * backEnable until it is confirmed; with clearSession the message controller clears the
     * session first. Confirming calls ConfigUtil.exitAllUnless with this activity, empties
     * activitySet, opens the login action when clearSession is true and EMM_OPEN is false, then
     * finishes this activity.
     */
    private void showWarnning(String warnning, final boolean clearSession) {
        // A finishing activity shows no dialog, and backEnable is left unchanged.
        if (isFinishing()) {
            return;
        }
        // An older warning is replaced, never stacked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (clearSession && ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController().clearSession(this);
        }
        // Set before the dialog is built; the button's listener and the receiver are the only
        // places that clear it.
        backEnable = true;
        try {
            // The dialog's context is the last entry of activitySet, so it appears over the newest
            // tracked activity, which need not be this one.
            Activity activity = ConfigUtil.getInst().activitySet.get(ConfigUtil.getInst().activitySet.size() - 1);
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle(R.string.base_dialog_warnning);
            builder.setMessage(warnning);
            builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    backEnable = false;
                    ConfigUtil.getInst().exitAllUnless(MainActivity.this);
                    ConfigUtil.getInst().activitySet.clear();
                    if (clearSession && !AppManagerUtil.getBooleanMetaDataByKey(MainActivity.this, "EMM_OPEN")) {
                        Intent intent = new Intent();
                        // The login screen is opened by an implicit action built from the package
                        // name, such as "<package>.action.LOGIN_ACTION".
                        intent.setAction(getPackageName() + ".action.LOGIN_ACTION");
                        startActivity(intent);
                    }
                    dialog.dismiss();
                    finish();
                }
            });
            dialog = builder.create();
            // Neither back nor an outside touch can cancel it, so the button is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求广告信息
     */
    public void initICAdertisingRequest() {
        NetWork.getInstance().sendRequest(new ICAdvertisingRequst(), new NetWorkCallback() {
            @Override
            public void success(String result, Response response, Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                        if (jsonObject.has("data")) {
                            // Created before the entries are parsed, so even a reply with no
                            // usable dialogs leaves adMap non-null and refreshData will not ask
                            // again.
                            adMap = new HashMap<String, JSONObject>();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject route_jsonObject = jsonArray.getJSONObject(i);//路由
                                String route = route_jsonObject.getString("route");
                                JSONArray dialog_jsonArray = route_jsonObject.getJSONArray("dialogs");
                                if (dialog_jsonArray != null && dialog_jsonArray.length() > 0) {
                                    for (int j = 0; j < dialog_jsonArray.length(); j++) {
                                        JSONObject dialog_jsonObject = dialog_jsonArray.getJSONObject(j);//dialog详细信息
                                        String dialogType = dialog_jsonObject.getString("dialogType");//dialog类型
                                        String redirectUri = dialog_jsonObject.getString("redirectUri");//跳转路由
                                        // redirectUri and dialogType are copied into the detail
                                        // object because parseDisplayStrategy later reads
                                        // dialogType from it, and the same object is handed to
                                        // showDialog.
                                        JSONObject dialogDetail_jsonObject = dialog_jsonObject.getJSONObject("dialogDetail");
                                        dialogDetail_jsonObject.put("redirectUri", redirectUri);
                                        dialogDetail_jsonObject.put("dialogType", dialogType);
                                        JSONObject img_jsonObject = null;
                                        // The img object also gets redirectUri, since goToWeb
                                        // reads it from that object when the tab image is tapped.
                                        if (dialogDetail_jsonObject.has("img")) {
                                            img_jsonObject = dialogDetail_jsonObject.getJSONObject("img");
                                            img_jsonObject.put("redirectUri", redirectUri);
                                        }
                                        // A nested "dialogDetail" string becomes the image's
                                        // browserSetting; for type "3" an explicit browserSetting
                                        // just below overrides it.
                                        if (img_jsonObject != null && dialogDetail_jsonObject.has("dialogDetail")) {
                                            img_jsonObject.put("browserSetting", dialogDetail_jsonObject.getString("dialogDetail"));
                                        }
                                        if (TextUtils.equals(dialogType, "3")) {//Tab上的广告图片
                                            if (dialogDetail_jsonObject.has("browserSetting")) {
                                                img_jsonObject.put("browserSetting", dialogDetail_jsonObject.getString("browserSetting"));
                                            }
                                            showAdICoin(route, img_jsonObject);
                                        } else if (TextUtils.equals(dialogType, "1") || TextUtils.equals(dialogType, "2")) {
                                            if (TextUtils.equals(route, "icolleague2://bin/index")) {
                                                parseDisplayStrategy(route, dialogDetail_jsonObject);
                                            } else {
                                                // Only one parked dialog per route is kept; a later
                                                // dialog for the same route replaces the earlier
                                                // one.
                                                adMap.put(route, dialogDetail_jsonObject);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int code, String message, Object... args) {
            }
        });
    }

    /**
     * 解析展示控制
     */
    private void parseDisplayStrategy(String route, JSONObject jsonObject) {
        boolean isAddDialog = false;
        String dialogType = "";
        try {
            dialogType = jsonObject.getString("dialogType");
            if (jsonObject.has("displayStrategy")) {
                JSONObject displayStrategy_jsonObject = jsonObject.getJSONObject("displayStrategy");
                String type = displayStrategy_jsonObject.getString("type");
                int displayStrategy_type = -1;
                // The string type maps to 0–4 here; any other value keeps -1 and matches no case
                // below.
                switch (type) {
                    case "1":
                        displayStrategy_type = 0;
                        break;
                    case "2":
                        displayStrategy_type = 1;
                        break;
                    case "3":
                        displayStrategy_type = 2;
                        break;
                    case "4":
                        displayStrategy_type = 3;
                        break;
                    case "5":
                        displayStrategy_type = 4;
                        break;
                }
                switch (displayStrategy_type) {
                    case 0:
                        isAddDialog = true;
                        break;
                    case 1:
                        // Once-per-day key: MD5 of the route, the whole JSON text and today's
                        // yyyy-MM-dd date, so a new day or any change in the JSON yields a new
                        // key. It is saved as "true" before showing, so a second call the same day
                        // shows nothing.
                        String key0 = MD5Util.MD5(route + jsonObject.toString() + DateUtil.getNowDate("yyyy-MM-dd"));
                        if (!TextUtils.equals(CacheUtil.getInstance().getAppData(key0), "true")) {
                            CacheUtil.getInstance().saveAppData(key0, "true");
                            isAddDialog = true;
                        }
                        break;
                    case 2:
                        String startTime = "";
                        if (displayStrategy_jsonObject.has("startTime")) {
                            startTime = displayStrategy_jsonObject.getString("startTime");
                        }
                        String endTime = "";
                        if (displayStrategy_jsonObject.has("endTime")) {
                            endTime = displayStrategy_jsonObject.getString("endTime");
                        }
                        // The ad is eligible only while startTime < now < endTime; missing times
                        // are passed to DateUtil.getStringToDate as empty strings.
                        long sTime = DateUtil.getStringToDate(startTime);
                        long eTime = DateUtil.getStringToDate(endTime);
                        long time = System.currentTimeMillis();
                        if ((time <= sTime) || (eTime <= time)) {
                            // Outside the window no day marker is saved, so the ad can still
                            // appear later that day once the window is open.
                            break;
                        }
                        String key = MD5Util.MD5(route + jsonObject.toString() + DateUtil.getNowDate("yyyy-MM-dd"));
                        if (!TextUtils.equals(CacheUtil.getInstance().getAppData(key), "true")) {
                            CacheUtil.getInstance().saveAppData(key, "true");
                            isAddDialog = true;
                        }
                        break;
                    case 3:
                        if (displayStrategy_jsonObject.has("validateUrl")) {
                            // Nothing is shown from here; validateThirdAd shows the dialog later
                            // if the validation URL answers code "1000" with result true, and
                            // isAddDialog stays false.
                            validateThirdAd(displayStrategy_jsonObject.getString("validateUrl"), dialogType, jsonObject);
                        }
                        break;
                    case 4:
                        // The same marker without the date, so the ad shows once for as long as
                        // the cached marker stays.
                        String key1 = MD5Util.MD5(route + jsonObject.toString());
                        if (!TextUtils.equals(CacheUtil.getInstance().getAppData(key1), "true")) {
                            CacheUtil.getInstance().saveAppData(key1, "true");
                            isAddDialog = true;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only cases 0, 1, 2 and 4 set the flag; an exception during parsing leaves it at the
        // value it held when thrown.
        if (isAddDialog) {
            showDialog(dialogType, jsonObject);
        }
    }

    private void validateThirdAd(String url, final String dialogType, final JSONObject jsonObject) {
        // Without a network connection the ad is skipped, and nothing here retries it.
        if (NetWorkUtil.isNetworkConnected(this)) {
            NetWork.getInstance().sendRequest(new ICValidateThirdAdRequst(url), new NetWorkCallback() {
                @Override
                public void fail(int code, String message, Object... args) {
                }

                @Override
                public void success(String result, Response response, Object... args) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if (TextUtils.equals(jsonObject1.getString("code"), "1000")) {
                            if (jsonObject1.getBoolean("result")) {
                                showDialog(dialogType, jsonObject);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Posts to the UI thread so callers from network callbacks and from onTabSelected can all use
     * it. At most one ad dialog exists: the previous one is dismissed before the new one is shown.
     */
    private void showDialog(final String dialogType, final JSONObject jsonObject) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (icAdvertisingDialog != null) {
                        icAdvertisingDialog.dismiss();
                    }
                    icAdvertisingDialog = new ICAdvertisingDialog(MainActivity.this, dialogType, jsonObject);
                    icAdvertisingDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在路由对应tab的Fragment上显示广告图片
     */
    private void showAdICoin(final String route, final JSONObject detail) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (tabFragmentAdapter == null) {
                            return;
                        }
                        for (int i = 0; i < tabFragmentAdapter.modelMap.size(); i++) {
                            if (route.contains(tabFragmentAdapter.modelMap.get(i).id)
                                    && mNavigator.getFragment(tabFragmentAdapter.modelMap.get(i).id) != null) {
                                if (mNavigator.getFragment(tabFragmentAdapter.modelMap.get(i).id) instanceof BaseFragment) {
                                    ((BaseFragment) mNavigator.getFragment(tabFragmentAdapter.modelMap.get(i).id)).initAdvertisingView(getAdvertisingView(detail), getLayoutParams(detail));
                                }
                                break;
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告内容view
     */
    private View getAdvertisingView(final JSONObject detail) {
        // Inflates the ad layout; the close icon hides the whole inflated view and tapping the
        // image opens the ad through goToWeb. An empty url hides advertisingLayout, and a missing
        // url key makes getString throw, which is caught; both click handlers are set either way.
        final View view = LayoutInflater.from(this).inflate(R.layout.main_ad_advertising_layout, null);
        LinearLayout advertisingLayout = (LinearLayout) view.findViewById(R.id.advertisingLayout);
        JQGifImageView advertisingIv = (JQGifImageView) view.findViewById(R.id.advertisingIv);
        ImageView advertisingCloseIv = (ImageView) view.findViewById(R.id.advertisingCloseIv);
        advertisingCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
            }
        });
        try {
            if (!TextUtils.isEmpty(detail.getString("url"))) {
                advertisingIv.setUrl(detail.getString("url"), advertisingLayout);
            } else {
                advertisingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        advertisingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWeb(detail);
            }
        });
        return view;
    }

    /**
     * 获取广告view在Fragment的中位置
     */
    private RelativeLayout.LayoutParams getLayoutParams(JSONObject object) {
        // Places the ad inside a RelativeLayout from tb/tbRatio and lr/lrRatio, each ratio a
        // percentage of screen height or width. tb "1" gives a top margin, "2" a bottom margin
        // aligned to the bottom, "3" vertical centring; lr "1", "2" and "3" do the same with left,
        // right and horizontal centring.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        try {
            String tb = "";
            if (object.has("tb")) {
                tb = object.getString("tb");
            }
            String lr = "";
            if (object.has("lr")) {
                lr = object.getString("lr");
            }
            if (object.has("tbRatio") && object.has("tb")) {
                int type = -1;
                switch (tb) {
                    case "1":
                        type = 0;
                        break;
                    case "2":
                        type = 1;
                        break;
                    case "3":
                        type = 2;
                        break;
                }
                switch (type) {
                    case 0:
                        // Example: a 1920 px screen height with tbRatio "10" gives top = 1920 * 10
                        // / 100 = 192 px.
                        top = (int) (DisplayUtil.getHeightPixel(this) * Double.parseDouble(object.getString("tbRatio")) / 100);
                        break;
                    case 1:
                        bottom = (int) (DisplayUtil.getHeightPixel(this) * Double.parseDouble(object.getString("tbRatio")) / 100);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;
                    case 2:
                        // bottom is still 0 at this point, so vertical centring adds no margin.
                        top = bottom;
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        break;
                }
            }
            if (object.has("lrRatio") && object.has("lr")) {
                int type = -1;
                switch (lr) {
                    case "1":
                        type = 0;
                        break;
                    case "2":
                        type = 1;
                        break;
                    case "3":
                        type = 2;
                        break;
                }
                switch (type) {
                    case 0:
                        left = (int) (DisplayUtil.getWidthPixel(this) * Double.parseDouble(object.getString("lrRatio")) / 100);
                        break;
                    case 1:
                        // Example: a 1080 px screen width with lrRatio "5" gives right = 54 px,
                        // measured from the parent's right edge because of ALIGN_PARENT_RIGHT.
                        right = (int) (DisplayUtil.getWidthPixel(this) * Double.parseDouble(object.getString("lrRatio")) / 100);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;
                    case 2:
                        // right is still 0 here, so horizontal centring adds no margin.
                        left = right;
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                }
            }
            // A non-numeric ratio makes parseDouble throw before this line, so the params come
            // back without margins but with any rule added before the failure.
            params.setMargins(left, top, right, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Opens the ad's redirectUri through the app store controller's web-view plugin when one
     * exists, passing appCode, title, type and remark from the browserSetting JSON string, each
     * empty if absent; otherwise WebViewActivity receives it as the "icolleague_url" extra. A
     * missing redirectUri throws, is printed, and nothing opens.
     */
    private void goToWeb(JSONObject detail) {
        try {
            String redirectUri = detail.getString("redirectUri");
            if (ICContext.getInstance().getAppStoreController() != null) {
                String appCode = "";
                String type = "";
                String title = "";
                String remark = "";
                if (detail.has("browserSetting")) {
                    JSONObject browserSetting_jsonObject = new JSONObject(detail.getString("browserSetting"));
                    if (browserSetting_jsonObject.has("appCode")) {
                        appCode = browserSetting_jsonObject.getString("appCode");
                    }
                    if (browserSetting_jsonObject.has("type")) {
                        type = browserSetting_jsonObject.getString("type");
                    }
                    if (browserSetting_jsonObject.has("title")) {
                        title = browserSetting_jsonObject.getString("title");
                    }
                    if (browserSetting_jsonObject.has("remark")) {
                        remark = browserSetting_jsonObject.getString("remark");
                    }
                }
                ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(this, redirectUri, appCode, title, type, remark);
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("icolleague_url", redirectUri);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
