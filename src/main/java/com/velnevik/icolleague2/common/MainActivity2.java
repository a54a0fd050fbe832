package com.velnevik.icolleague2.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.adapter.MainPagerAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.FloatWindowTipActivity;
import com.velnevik.icolleague2.base.WebViewActivity;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.FloatWindowManager;
import com.velnevik.icolleague2.bean.RelustDataBean;
import com.velnevik.icolleague2.emmmain.util.DownLoadInitTask;
import com.velnevik.icolleague2.emmmain.util.ICAdvertisingDialog;
import com.velnevik.icolleague2.emmmain.util.ICAdvertisingRequst;
import com.velnevik.icolleague2.emmmain.util.ICMainUtil;
import com.velnevik.icolleague2.emmmain.util.ICValidateThirdAdRequst;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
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
import com.velnevik.icolleague2.utils.net.GetICUserInfoRequest;
import com.velnevik.icolleague2.utils.net.GetInitVersion;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.view.JQGifImageView;
import com.velnevik.icolleague2.view.PagerSlidingTabStrip2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity2 extends BaseActivity implements NetWorkCallback{

    public PagerSlidingTabStrip2.OnTabItemClickListen mTabItemClickListen = new PagerSlidingTabStrip2.OnTabItemClickListen() {

        @Override
        public void onTabitemClick(int position) {

            mainPagerAdapter.getItem(position).tabOnClick();
            // The key has the same form as the routes stored in adMap, so a click on a tab
            // consumes the ad saved for that tab. Removing it means one fetch shows it at most
            // once.
            String key = "icolleague2://bin/"+ mainPagerAdapter.modelMap.get(position).id;
            JSONObject jsonObject = adMap.remove(key);
            if(jsonObject != null) {
                parseDisplayStrategy(key, jsonObject);
            }
        }
    };

    private CustomViewPager viewPager;
    private MainPagerAdapter mainPagerAdapter;
    private PagerSlidingTabStrip2 tabLayout;
    private CustomDialogReceiver customDialogReceiver;

    private OnBack onBack;
    private boolean backEnable;
    private long exitTime = 0;

    Dialog dialog = null;
    private ICAdvertisingDialog icAdvertisingDialog;
    /**
     * Dialog ads for routes other than the index page wait here until their tab is clicked. A
     * later ad for the same route overwrites an earlier one.
     */
    private Map<String, JSONObject> adMap = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Log.i("info", "onCreate ScannerDemoActivity");
        setSwipeBackEnable(false);

        NetWorkObserver.getInstance().addObserver(this, GetInitVersion.class);

        customDialogReceiver = new CustomDialogReceiver(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Constants.getSetCurrentFragmentAction(this));
        mFilter.addAction(Constants.getSessionTimeOutReceiverAction(this));
        mFilter.addAction(Constants.getUpdateUnreadNumAction(this));
        mFilter.addAction(Constants.getInitAfterLoginAction(this));
        mFilter.addAction(Constants.getEMMSessionRefreshAction(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(customDialogReceiver, mFilter);

        // initView must run first: it creates tabLayout, viewPager and the adapter used below.
        initView();

        tabLayout.setItemResId(R.layout.main_tab_item);
        tabLayout.setOnTabItemClickListen(mTabItemClickListen);

        tabLayout.setmItems(mainPagerAdapter.modelMap);
        tabLayout.setShouldExpand(false);
        tabLayout.setViewPager(viewPager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {

                setFragmentState(position);
            }
        });

        int defaultPosition = mainPagerAdapter.getCurrentIndexById("chat_icolleague2");

        // Index 0 is already current after setViewPager, so it needs no switch.
        if (defaultPosition != 0) {
            tabLayout.setCurrentItem(defaultPosition);
        }

        //设置tab 颜色
        try {
            String bgColor = CacheUtil.getInstance().getAppDataUnClear("ic_main_module_bg_color");

            if (!TextUtils.isEmpty(bgColor)) {

                // A value starting with "#" is a color. Any other value is a drawable name in this
                // package. getIdentifier returns 0 when none exists, and the first tab's colors
                // are used instead.
                if (bgColor.startsWith("#")) {
                    tabLayout.setBackgroundColor(Color.parseColor(bgColor));
                    tabLayout.setUnderlineColor(Color.parseColor(bgColor));
                    tabLayout.setIndicatorColor(Color.parseColor(bgColor));
                } else {

                    if(getResources() != null) {
                        int bgResId = getResources().getIdentifier(this.getPackageName() + ":drawable/" + bgColor, null, null);
                        if (bgResId > 0) {
                            tabLayout.setBackgroundResource(bgResId);
                        } else if(mainPagerAdapter.modelMap != null && mainPagerAdapter.modelMap.size() > 0 ) {
                            tabLayout.setUnderlineColor(Color.parseColor(mainPagerAdapter.modelMap.get(0).textNorColor));
                            tabLayout.setIndicatorColor(Color.parseColor(mainPagerAdapter.modelMap.get(0).textSelColor));
                        }
                    }
                }
            } else if(mainPagerAdapter.modelMap != null && mainPagerAdapter.modelMap.size() > 0 ) {
                tabLayout.setUnderlineColor(Color.parseColor(mainPagerAdapter.modelMap.get(0).textNorColor));
                tabLayout.setIndicatorColor(Color.parseColor(mainPagerAdapter.modelMap.get(0).textSelColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int defaulIndex = mainPagerAdapter.getDefaultIndex();
            ICActionLogUtil.getInstance().addActionLogBykey(mainPagerAdapter.modelMap.get(defaulIndex).tag);
            LogUtil.getInstance().debugLog("ScannerDemoActivity login = "+CacheUtil.getInstance().isICLogin() + " ;  fromPush = "+getIntent().getBooleanExtra("fromPush", false) + "  ; content = "+getIntent().getStringExtra("content"));
            if(CacheUtil.getInstance().isICLogin()) {
                if(getIntent().getBooleanExtra("fromPush",false) && !TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                    // For a push, the tab comes from the fragment id returned by the push handler
                    // and overrides the default tab.
                    String fragmentId = ICMainUtil.dealPushMessage(this, getIntent().getStringExtra("content"));
                    defaulIndex = mainPagerAdapter.getCurrentIndexById(fragmentId);
                } else {
                    if(defaulIndex != viewPager.getCurrentItem()) {
                        tabLayout.setCurrentItem(defaulIndex);
                    }
                }

                // Selecting the page that is already current does not fire onPageSelected, so the
                // fragment state is applied directly here. Otherwise setCurrentItem triggers it
                // through the listener.
                if(defaulIndex == viewPager.getCurrentItem()) {
                    setFragmentState(defaulIndex);
                } else {
                    tabLayout.setCurrentItem(defaulIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Replaces the launch intent, so the push extras read above are not read again.
        setIntent(new Intent());
        checkTipPermission();
    }

    @Override
    protected void initTopLayoutStyle(Activity arg0, View arg1) {

    }

    private void initView() {
        tabLayout = (PagerSlidingTabStrip2) findViewById(R.id.sliding_tabs);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setScanScroll(false);
        viewPager.setSmoothScroll(false);
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),this);

        viewPager.setAdapter(mainPagerAdapter);
        // A limit equal to the page count keeps every tab's fragment alive, so the adapter's
        // fragment map holds all pages.
        viewPager.setOffscreenPageLimit(mainPagerAdapter.getCount());
    }

    public void setFragmentState(int position){
        if(mainPagerAdapter != null && mainPagerAdapter.getItem(position) != null){
            try {

                // Fragment keys are page indexes as strings, e.g. "2" for the third tab. Every
                // page but the selected one is marked hidden.
                Map<String, BaseFragment> fragments = mainPagerAdapter.getFragments();
                Set<String> set = fragments.keySet();
                Iterator<String> iterator = set.iterator();
                String currentKey = "" + position;
                while(iterator.hasNext()){
                    String key = iterator.next();
                    if(!TextUtils.equals(key, currentKey) && fragments.get(key) != null){
                        fragments.get(key).setShow(false);
                    }
                }

                // Only the selected page refreshes, and only after the IC login.
                if(CacheUtil.getInstance().isICLogin()) {
                    mainPagerAdapter.getItem(position).changeRefreshData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a worker thread. The version check is sent only when the EMM_OPEN meta-data is
     * false, and its result comes back through success() via the observer registered in onCreate.
     */
    private void refreshData(){

        new Thread(){

            @Override
            public void run() {
                super.run();

                setFragmentState(tabLayout.currentPosition);

                //版本检测
                if (!AppManagerUtil.getBooleanMetaDataByKey(MainActivity2.this,"EMM_OPEN")) {
                    GetInitVersion version = new GetInitVersion();
                    NetWork.getInstance().sendRequest(version);
                }

                initICAdertisingRequest();
            }
        }.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // While the warning dialog is up, the login checks below are skipped so a second logout
        // flow does not start.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Not logged in: the session-timeout flow takes over and nothing else here runs.
        if(!CacheUtil.getInstance().isLogin() && ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController().sessionTimeOut(this, LogoutType.SESSION_TIMEOUNT);
            return;
        }

        if(AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN")) {
            // Under EMM, an empty user id means the IC user info has not been fetched yet. It is
            // fetched with the cached token.
            if(TextUtils.isEmpty(CacheUtil.getInstance().getUserId())) {
                getICUserInfo(this, CacheUtil.getInstance().getToken());
            }
        }

        String unReadNum = CacheUtil.getInstance().getAppData("ic_wc_unReadNum");
        // Empty or "0" clears the badge on the working-circle tab.
        if(TextUtils.isEmpty(unReadNum) || TextUtils.equals(unReadNum, "0")) {
            unReadNum = "";
        }

        tabLayout.addMapUnReadNum("workingcircle_icolleague2", unReadNum);

        JQPushClient.clearNotification(this);
        if(CacheUtil.getInstance().isICLogin()) {
            if (ICContext.getInstance().getWCController() != null) {
                ICContext.getInstance().getWCController().refreshUnReadState();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(icAdvertisingDialog != null) {
            icAdvertisingDialog.pause();
        }
    }


    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True while the warning dialog from showWarnning is up. Every key is swallowed until its
        // button is pressed.
        if(backEnable) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // A registered OnBack may consume the press before the exit logic runs.
            if (onBack != null) {
                boolean isBack = onBack.onBackClick();
                if (isBack) {
                    return true;
                }
            }

            // Two back presses within 2000 ms exit. A press at 0 ms shows the toast, a second at
            // 1500 ms exits, one at 2500 ms only shows the toast again. Exiting deletes the files
            // under the app's file path first.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.main_toast_quit_warnning, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                FileUtil.deleteFiles(FileUtil.getFilePath(this));
                ConfigUtil.getInst().exit();
                finish();
            }

            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setOnBack(OnBack onBack) {

        this.onBack = onBack;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {

        // Pairs with the observer added in onCreate.
        NetWorkObserver.getInstance().removeObserver(this, GetInitVersion.class);


        if(customDialogReceiver != null) {
            // Pairs with the registration in onCreate.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(customDialogReceiver);
        }

        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // References are cleared only after the receiver is unregistered.
        customDialogReceiver = null;
        onBack = null;
        viewPager = null;
        tabLayout = null;
        mainPagerAdapter = null;
        super.onDestroy();
    }

    @Override
    public void success(String result, Response response, Object... other) {

        try {
            // Only responses tagged as GetInitVersion are handled here. The data is passed to
            // DownLoadInitTask as a string.
            if (response != null && response.request().tag().equals(GetInitVersion.class.getSimpleName()) && !TextUtils.isEmpty(result) ){
                Gson gson = new Gson();
                RelustDataBean reaultData = gson.fromJson(result,
                        RelustDataBean.class);
                if (reaultData.getData() != null) {
                    new DownLoadInitTask(this).execute(new String[] {reaultData.getData().toString()});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int errorCode, String result, Object... other) {

    }

    /**
     * Shows a blocking warning over the top-most activity in activitySet, so it appears in front
     * of whichever screen is open. A dialog already showing is replaced. With clearSession, the
     * session is cleared before the dialog appears.
     */
    private void showWarnning(String message, final boolean clearSession) {

        if(isFinishing()) {
            return;
        }
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if(clearSession) {
            if(ICContext.getInstance().getMessageController() != null) {
                ICContext.getInstance().getMessageController().clearSession(this);
            }
        }
        backEnable = true;

        try {
            Activity activity = ConfigUtil.getInst().activitySet.get(ConfigUtil.getInst().activitySet.size() - 1);
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle(R.string.base_dialog_warnning);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    backEnable = false;
                    // Closes every other activity, then relaunches the login screen only when the
                    // session was cleared and EMM_OPEN is false, and finishes this activity.
                    ConfigUtil.getInst().exitAllUnless(MainActivity2.this);
                    ConfigUtil.getInst().activitySet.clear();
                    if(clearSession && !AppManagerUtil.getBooleanMetaDataByKey(MainActivity2.this, "EMM_OPEN")) {

                        Intent intent = new Intent();
                        intent.setAction(MainActivity2.this.getPackageName() + ".action.LOGIN_ACTION");
                        MainActivity2.this.startActivity(intent);
                    }

                    dialog.dismiss();
                    MainActivity2.this.finish();
                }
            });

            dialog = builder.create();
            // Not cancelable, so the button is the only way out. That button also turns backEnable
            // off again.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and holding only a weak reference, so a registered receiver does not keep the
     * activity alive.
     */
    public static class CustomDialogReceiver extends BroadcastReceiver {

        private final WeakReference<MainActivity2> mActivity;

        public CustomDialogReceiver(MainActivity2 activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(TextUtils.equals(action, Constants.getEMMSessionRefreshAction(context))) {
                // In-flight requests are cancelled before the user info is fetched again with the
                // new token.
                ICHttpClient.getInstance().cancelAllRequest();                          //先取消所有正在进行的请求
                String token = intent.getStringExtra("token");
                if(!TextUtils.isEmpty(token)) {
                    mActivity.get().getICUserInfo(context, token);
                }
                // The warning from the expired session is dismissed once a refreshed session
                // arrives.
                if (mActivity.get().dialog !=null && mActivity.get().dialog.isShowing()) {
                    mActivity.get().dialog.dismiss();
                    mActivity.get().dialog=null;
                }
            } else if(TextUtils.equals(action, Constants.getInitAfterLoginAction(context))) {
                if(intent.getBooleanExtra("showAdvertising", false)) {
                    int autoShowInMainPage = intent.getIntExtra("isShow", 0);

                    // Only isShow == 1 opens the ad dialog. Missing or other values do nothing.
                    if(autoShowInMainPage == 1) {
                        ICMainUtil.showICAdvertisingDilog(mActivity.get(), intent.getStringExtra("content"), intent.getStringExtra("btnText"), intent.getStringExtra("imgUrl"));
                    }
                }
            } else if(TextUtils.equals(action, Constants.getSessionTimeOutReceiverAction(context))) {

                LogoutType logoutType = (LogoutType) intent.getSerializableExtra("type");
                // INIT_CHANGE keeps the session. Every other type clears it, and an unknown or
                // missing type is treated as a session timeout.
                if (LogoutType.INIT_CHANGE.equals(logoutType)) {
                    mActivity.get().showWarnning(mActivity.get().getString(R.string.main_dialog_init_file_change), false);
                } else if (LogoutType.PWD_CHANGE.equals(logoutType)) {
                    mActivity.get().showWarnning(mActivity.get().getString(R.string.loginBase_dialog_pwd_change), true);
                } else if (LogoutType.SESSION_TIMEOUNT.equals(logoutType)) {
                    mActivity.get().showWarnning(mActivity.get().getString(R.string.loginBase_dialog_session_timeout), true);
                } else {
                    mActivity.get().showWarnning(mActivity.get().getString(R.string.loginBase_dialog_session_timeout), true);
                }
            } else if(TextUtils.equals(action, Constants.getSetCurrentFragmentAction(context))) {
                if (mActivity.get().mainPagerAdapter != null && mActivity.get().tabLayout != null) {
                    String fragmentId = intent.getStringExtra("fragmentId");
                    mActivity.get().tabLayout.setCurrentItem(mActivity.get().mainPagerAdapter.getCurrentIndexById(fragmentId));
                }
            } else if (TextUtils.equals(action, Constants.getUpdateUnreadNumAction(context))) {

                int num = intent.getIntExtra("num", 0);
                String moduleId = intent.getStringExtra("moduleId");
                // With no moduleId, the count goes to the chat tab.
                if(TextUtils.isEmpty(moduleId)) {
                    moduleId = "chat_icolleague2";
                }
                if(mActivity.get().tabLayout != null) {
                    mActivity.get().tabLayout.addMapUnReadNum(moduleId, ""+num);
                }
            }
        }
    }


    /**
     * 获取 ICUserInfo
     */
    public void getICUserInfo(final Context context, String token) {
        // Offline, only a toast is shown and no request is sent.
        if(NetWorkUtil.isNetworkConnected(this)){
            NetWork.getInstance().sendRequest(new GetICUserInfoRequest(token), new NetWorkCallback() {
                @Override
                public void success(String result, Response response, Object... other) {

                    String message = getString(R.string.base_toast_login_fail);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        // Code "1000" is success. userId and userCode are required: if either is
                        // missing the call throws and ends in the warning below.
                        if (TextUtils.equals(code, "1000")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            CacheUtil.getInstance().saveAppData("ic_user_detail_info", dataObject.toString());

                            if (dataObject.has("userName")) {
                                CacheUtil.getInstance().setChineseName(dataObject.getString("userName"));
                            }

                            if(dataObject.has("email")) {
                                CacheUtil.getInstance().saveAppData("ic_user_email", dataObject.getString("email"));
                            }

                            CacheUtil.getInstance().setUserId(dataObject.getString("userId"));
                            CacheUtil.getInstance().setUserName(dataObject.getString("userCode"));

                            ICActionLogUtil.getInstance().setUserId(CacheUtil.getInstance().getUserId());

                            JQIMLogUtil.getInstance().debugLog("获取ic 信息成功");
                            ICContext.getInstance().getAppStoreController();
                            // Returns so the success path never reaches the logout warning.
                            refreshData();
                            return;
                        } else {
                            // A non-empty server message replaces the default login-failure text.
                            if (jsonObject.has("message") && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                                message = jsonObject.getString("message");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JQIMLogUtil.getInstance().debugLog("获取ic 信息  = " + result);
                    final String msg = message;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every non-success response clears the session through this warning.
                            showWarnning(msg, true);
                        }
                    });

                }

                @Override
                public void fail(int errorCode, String result, Object... other) {


                    JQIMLogUtil.getInstance().errorLog("获取 ic 信息失败 = " + result);

                    showWarnning(getString(R.string.base_toast_login_fail), true);

                }
            });
        } else {
            Toast.makeText(this, R.string.base_toast_check_network,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches ad configuration. It is called from refreshData, after the IC user info is loaded.
     */
    public void initICAdertisingRequest() {

        NetWork.getInstance().sendRequest(new ICAdvertisingRequst(), new NetWorkCallback() {
            @Override
            public void success(String result, Response response, Object... other) {


                // A missing required field in any item throws and stops the parsing of all
                // remaining items.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if(TextUtils.equals(code, "1000")) {
                        if(jsonObject.has("data")) {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject dataObject = dataArray.getJSONObject(i);
                                String route = dataObject.getString("route");

                                JSONArray dialogsArray = dataObject.getJSONArray("dialogs");
                                if(dialogsArray != null && dialogsArray.length() > 0) {
                                    for (int j = 0; j < dialogsArray.length(); j++) {

                                        JSONObject dialogsObject = dialogsArray.getJSONObject(j);
                                        String dialogType = dialogsObject.getString("dialogType");
                                        String redirectUri = dialogsObject.getString("redirectUri");
                                        JSONObject dialogDetailObject = dialogsObject.getJSONObject("dialogDetail");
                                        // parseDisplayStrategy, showDialog and goToWeb receive
                                        // only this object, so the outer redirectUri and
                                        // dialogType are copied into it.
                                        dialogDetailObject.put("redirectUri", redirectUri);
                                        dialogDetailObject.put("dialogType", dialogType);

                                        JSONObject imgOrBrowserJson = null;
                                        if (dialogDetailObject.has("img")) {
                                            imgOrBrowserJson = dialogDetailObject.getJSONObject("img");
                                            imgOrBrowserJson.put("redirectUri", redirectUri);
                                        }
                                        if (imgOrBrowserJson != null && dialogDetailObject.has("dialogDetail")) {
                                            imgOrBrowserJson.put("browserSetting", dialogDetailObject.getString("dialogDetail"));
                                        }
                                        // Type "3" is an inline view placed inside a tab's
                                        // fragment. Types "1" and "2" are dialogs: the index route
                                        // is judged at once, other routes are held in adMap until
                                        // their tab is clicked. Any other type is ignored.
                                        if (TextUtils.equals(dialogType, "3")) {
                                            if (dialogDetailObject.has("browserSetting")) {
                                                // For type "3", a browserSetting on the detail
                                                // overrides the one taken from the nested
                                                // dialogDetail.
                                                imgOrBrowserJson.put("browserSetting", dialogDetailObject.getString("browserSetting"));
                                            }
                                            showAdICoin(route, imgOrBrowserJson);
                                        } else if (TextUtils.equals(dialogType, "1") || TextUtils.equals(dialogType, "2")) {
                                            if(TextUtils.equals(route, "icolleague2://bin/index")) {
                                                parseDisplayStrategy(route, dialogDetailObject);
                                            } else {

                                                adMap.put(route, dialogDetailObject);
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
            public void fail(int errorCode, String result, Object... other) {

            }
        });
    }

    /**
     * Decides whether an ad dialog is shown. Type "1" always shows it. Types "2" and "3" show it
     * once per day, type "3" only while now lies strictly between startTime and endTime. Type "5"
     * shows it once for this exact content. Type "4" leaves the decision to a remote check. No
     * strategy, an unknown type or a parse error means no dialog.
     */
    private void parseDisplayStrategy(String route, JSONObject jsonObject) {

        boolean isShowDialog = false;
        String dialogType = "";
        try {
            dialogType = jsonObject.getString("dialogType");
            if(jsonObject.has("displayStrategy")) {
                JSONObject displayStrategyJSON = jsonObject.getJSONObject("displayStrategy");
                String type = displayStrategyJSON.getString("type");
                switch (type) {
                    case "1":
                        isShowDialog = true;
                        break;
                    case "2":

                        // The key mixes the route, the full ad JSON and today's date, so the
                        // "shown" flag resets each day and whenever the ad content changes. The
                        // flag is saved before the dialog is shown.
                        String key = MD5Util.MD5(route + jsonObject.toString() + DateUtil.getNowDate("yyyy-MM-dd"));
                        String isShow = CacheUtil.getInstance().getAppData(key);
                        if(!TextUtils.equals(isShow, "true")) {
                            isShowDialog = true;
                            CacheUtil.getInstance().saveAppData(key, "true");
                        }

                        break;
                    case "3":
                        String startTime = "";
                        String endTime = "";
                        if(displayStrategyJSON.has("startTime")) {
                            startTime = displayStrategyJSON.getString("startTime");
                        }
                        if(displayStrategyJSON.has("endTime")) {
                            endTime = displayStrategyJSON.getString("endTime");
                        }
                        long start = DateUtil.getStringToDate(startTime);
                        long end = DateUtil.getStringToDate(endTime);

                        long now = System.currentTimeMillis();

                        if(now > start && end > now) {

                            String s = MD5Util.MD5(route + jsonObject.toString() + DateUtil.getNowDate("yyyy-MM-dd"));
                            String showsString = CacheUtil.getInstance().getAppData(s);
                            if(!TextUtils.equals(showsString, "true")) {
                                isShowDialog = true;
                                CacheUtil.getInstance().saveAppData(s, "true");
                            }
                        }

                        break;
                    case "5":

                        // No date in this key, so the flag stays set until the route or the
                        // content changes.
                        String s = MD5Util.MD5(route + jsonObject.toString());
                        String showsString = CacheUtil.getInstance().getAppData(s);
                        if(!TextUtils.equals(showsString, "true")) {
                            isShowDialog = true;
                            CacheUtil.getInstance().saveAppData(s, "true");
                        }

                        break;
                    case "4":

                        if(displayStrategyJSON.has("validateUrl")) {
                            // Shown later and asynchronously by validateThirdAd. isShowDialog
                            // stays false here.
                            validateThirdAd(displayStrategyJSON.getString("validateUrl"), dialogType, jsonObject);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isShowDialog = false;
        };

        if(isShowDialog) {
            showDialog(dialogType, jsonObject);
        }
    }

    /**
     * Shows the dialog only for code "1000" with result true. Offline or failed calls show
     * nothing.
     */
    private void validateThirdAd(String url, final String dialogType, final JSONObject detailObject) {

        if(NetWorkUtil.isNetworkConnected(this)) {
            NetWork.getInstance().sendRequest(new ICValidateThirdAdRequst(url), new NetWorkCallback() {
                @Override
                public void success(String result, Response response, Object... other) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");

                        if(TextUtils.equals(code, "1000")) {
                            if(jsonObject.getBoolean("result")) {
                                showDialog(dialogType, detailObject);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int errorCode, String result, Object... other) {

                }
            });
        }
    }

    /**
     * Only one ad dialog exists at a time. A new one dismisses the previous one. onPause pauses
     * the current one.
     */
    private void showDialog(final String dialogType, final JSONObject dialogDetail) {

        try {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(icAdvertisingDialog != null) {
                        icAdvertisingDialog.dismiss();
                    }
                    icAdvertisingDialog = new ICAdvertisingDialog(MainActivity2.this, dialogType, dialogDetail);
                    icAdvertisingDialog.show();
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view goes to the first tab whose id occurs anywhere in the route and whose fragment
     * exists.
     */
    private void showAdICoin(final String route, final JSONObject jsonObject) {
        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        if(mainPagerAdapter != null) {

                            for (int j = 0; j < mainPagerAdapter.modelMap.size(); j++) {

                                // Substring match: a route containing a tab id anywhere matches
                                // that tab.
                                if (route.contains(mainPagerAdapter.modelMap.get(j).id) && mainPagerAdapter.fragments.get(""+j) != null) {
                                    mainPagerAdapter.fragments.get(""+j).initAdvertisingView(getAdvertisingView(jsonObject), getLayoutParams(jsonObject));
                                    break;
                                }
                            }
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View getAdvertisingView(final JSONObject jsonObject) {

        // Close hides the whole ad. An empty url hides only the image layout. A tap on the image
        // opens the redirectUri.
        final View advertisingView = LayoutInflater.from(this).inflate(R.layout.main_ad_advertising_layout, null);
        final LinearLayout advertisingLayout = (LinearLayout) advertisingView.findViewById(R.id.advertisingLayout);
        JQGifImageView advertisingIv = (JQGifImageView) advertisingView.findViewById(R.id.advertisingIv);
        ImageView advertisingCloseIv = (ImageView) advertisingView.findViewById(R.id.advertisingCloseIv);
        advertisingCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                advertisingView.setVisibility(View.GONE);
            }
        });
        try {
            if(!TextUtils.isEmpty(jsonObject.getString("url"))) {
                advertisingIv.setUrl(jsonObject.getString("url"), advertisingLayout);
            } else {
                advertisingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        advertisingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToWeb(jsonObject);
            }
        });
        return advertisingView;
    }

    /**
     * Ratios are percentages of the screen. With a height of 1920 px and tbRatio "10", tb "1"
     * gives a 192 px top margin. "2" aligns to the bottom or right edge with that margin, and "3"
     * centers. Both the position key and its ratio must be present, even for centering. A ratio
     * that does not parse skips the margins.
     */
    private RelativeLayout.LayoutParams getLayoutParams(JSONObject jsonObject) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        try {
            String tb = "";
            String lr = "";
            if(jsonObject.has("tb")) {
                tb = jsonObject.getString("tb");
            }
            if(jsonObject.has("lr")) {
                lr = jsonObject.getString("lr");
            }
            int bottomMargin = 0;
            int topMargin = 0;
            if(jsonObject.has("tbRatio") && jsonObject.has("tb")) {
                switch (tb){
                    case "1":

                        topMargin = (int) (DisplayUtil.getHeightPixel(this) * Double.parseDouble(jsonObject.getString("tbRatio")) / 100);
                        break;
                    case "2":

                        bottomMargin = (int) (DisplayUtil.getHeightPixel(this) * Double.parseDouble(jsonObject.getString("tbRatio")) / 100);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;
                    case "3":

                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        break;
                }
            }
            int leftMargin = 0;
            int rightMargin = 0;
            if(jsonObject.has("lrRatio") && jsonObject.has("lr")) {
                switch (lr) {
                    case "1":

                        leftMargin = (int) (DisplayUtil.getWidthPixel(this) * Double.parseDouble(jsonObject.getString("lrRatio")) / 100);
                        break;
                    case "2":

                        rightMargin = (int) (DisplayUtil.getWidthPixel(this) * Double.parseDouble(jsonObject.getString("lrRatio")) / 100);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;
                    case "3":

                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                }
            }
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layoutParams;
    }

    private void goToWeb(JSONObject jsonObject) {
        try {

            String url = jsonObject.getString("redirectUri");
            if(ICContext.getInstance().getAppStoreController() != null) {

                String appCode = "";
                String title = "";
                String type = "";
                String remark = "";


                if (jsonObject.has("browserSetting")) {
                    // browserSetting is stored as a JSON string and parsed again here. Absent
                    // fields stay empty strings.
                    JSONObject browserSetting = new JSONObject(jsonObject.getString("browserSetting"));

                    if (browserSetting.has("appCode")) {
                        appCode = browserSetting.getString("appCode");
                    }

                    if (browserSetting.has("type")) {
                        type = browserSetting.getString("type");
                    }

                    if (browserSetting.has("title")) {
                        title = browserSetting.getString("title");
                    }

                    if (browserSetting.has("remark")) {
                        remark = browserSetting.getString("remark");
                    }
                }

                ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(this, url, appCode, title, type, remark);
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("icolleague_url", url);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkTipPermission() {
        // The dialog appears only when checkOrTipPermission returns true. It cannot be dismissed
        // except through its button, which opens FloatWindowTipActivity.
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

                    startActivity(new Intent(MainActivity2.this, FloatWindowTipActivity.class));
                }
            }).create().show();
        }
    }
}
