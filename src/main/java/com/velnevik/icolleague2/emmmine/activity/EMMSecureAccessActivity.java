/*
 * Shows the device's secure-access apps in a pull-to-refresh list, grouped under four gateway
 * headers. The list is first built from stored app data with no network call. When isFirst is
 * false, a pull fetches the app store list instead. That fetch reconciles each app's status with
 * what is installed on the device, sends install, uninstall or follow reports, and saves the
 * result. It then calls getSecureAccessAppList again, which reads the saved data back and redraws
 * the list.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.https.entity.EMMBaseResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMSecureAccessAdapter;
import com.velnevik.icolleague2.emmmine.util.DeviceManagerUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMScoreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全访问
 *
 */
public class EMMSecureAccessActivity extends BaseActivity {

    private static final String TAG = EMMSecureAccessActivity.class.getSimpleName();
    //关注状态
    private static final String FOLLOW = "1";
    private LinearLayout mRootLayout;
    private LinearLayout mNoApps;

    private PullToRefreshListView mAppList;
    /**
     * Kept so that a later pull can check whether the previous request is still pending or
     * running, and skip starting a second one.
     */
    private AsyncTask<String, Integer, Boolean> requestAppListTask;

    //数据
    private List<Map<String, String>> mylist;
    /**
     * Holds only the group header maps. Each is the same object that also sits in mylist just
     * ahead of that group's app rows.
     */
    private List<Map<String, String>> splitList;
    private EMMSecureAccessAdapter adapter;

    /**
     * 新管道
     */
    private List<App> mNewTunnels;
    /**
     * 旧管道
     */
    private List<App> mOldTunnels;
    /**
     * 企业VPN设备
     */
    private List<App> mVPNs;
    /**
     * 互联网网关
     */
    private List<App> mInternets;

    /**
     * These are the apps currently shown, rebuilt from storage by getSecureAccessAppList. It is
     * cleared on every rebuild, so an empty stored list leaves it empty.
     */
    private List<App> temp = new ArrayList<App>();

    /**
     * 应用列表
     */
    private List<AppType> appTypeList;

    /**
     * 是否第一次进入
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_secure_access);
        this.showBackButton();
        initView();
        initListener();
        // Fills the list from stored data at once. This also clears isFirst, so every later pull
        // goes to the network path.
        getSecureAccessAppList();
    }


    private void initView() {
        mRootLayout = (LinearLayout) this.findViewById(R.id.emm_secure_access_root_layout);
        mNoApps = (LinearLayout) findViewById(R.id.emm_safety_no_secure_apps);
        this.setTitle(this.getResources().getString(R.string.emm_secure_secure_access));

        mylist = new ArrayList<>();
        splitList = new ArrayList<>();

        mNewTunnels = new ArrayList<>();
        mOldTunnels = new ArrayList<>();
        mVPNs = new ArrayList<>();
        mInternets = new ArrayList<>();

        mAppList = (PullToRefreshListView) this.findViewById(R.id.emm_secure_access_lv_listview);
    }

    private void initListener() {
        // Only pulling down from the top is enabled, which is why onPullUpToRefresh is left empty.
        this.mAppList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.mAppList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isFirst) {
                    getSecureAccessAppList();
                } else {
                    requestAppStoreList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    /**
     * Builds the rows shown from two stored sources. It then splits them by gateway type and lays
     * out a header row followed by that group's app rows.
     */
    private void getSecureAccessAppList() {
        List<App> oldList = AppStoreDataUtil.getAppStoreLists(this);
        temp.clear();
        // With no stored store list, temp stays empty and the no-apps view is shown. A stored app
        // is taken when some entry in the light list has the same app code and app status "1". The
        // contains check keeps an app from being added twice.
        if (oldList != null && oldList.size() > 0) {
            List<App> newlist = AppStoreDataUtil.getAllAppLight(this, false);
            for (App app : newlist) {
                for (int i = 0; i < oldList.size(); i++) {
                    if (app.getAppcode().equals(oldList.get(i).getAppcode()) && app.getAppstatus().equals("1")) {
                        if (!temp.contains(oldList.get(i))) {//去重
                            temp.add(oldList.get(i));
                            oldList.remove(i);
                        }
                    }
                }
            }
            // Stored apps not matched above are still shown if the package is installed on the
            // device.
            for (App app : oldList) {
                if (PackageUtil.isInstalled(this, app.getAppcode())) {
                    if (!temp.contains(app)) {//去重
                        temp.add(app);
                    }
                }
            }
        }

        this.mNewTunnels.clear();
        this.mOldTunnels.clear();
        this.mVPNs.clear();
        this.mInternets.clear();
        // Gateway type "1", "2" and "3" pick the first three groups. Any other value falls into
        // the internet group.
        for (App app : temp) {
            if (app.getGatewaytype().equals("1")) {
                this.mNewTunnels.add(app);
            } else if (app.getGatewaytype().equals("2")) {
                this.mOldTunnels.add(app);
            } else if (app.getGatewaytype().equals("3")) {
                this.mVPNs.add(app);
            } else {
                this.mInternets.add(app);
            }
        }
        // Both lists are cleared and refilled in place. For example, two new-tunnel apps a and b
        // plus one VPN app c give mylist = [newHeader, a, b, vpnHeader, c] and splitList =
        // [newHeader, vpnHeader]. Empty groups get no header.
        mylist.clear();
        splitList.clear();
        if (this.mNewTunnels != null && !this.mNewTunnels.isEmpty()) {
            Map<String, String> mNewMap = new HashMap<>();
            mNewMap.put("item", this.getString(R.string.emm_secure_access_new_gateway));
            mylist.add(mNewMap);
            splitList.add(mNewMap);
            for (int i = 0; i < this.mNewTunnels.size(); i++) {
                Map<String, String> itemMap = new HashMap<>();
                itemMap.put("item", this.mNewTunnels.get(i).getAppname());
                itemMap.put("icon", this.mNewTunnels.get(i).getIcourl());
                mylist.add(itemMap);
            }
        }
        if (this.mOldTunnels != null && !this.mOldTunnels.isEmpty()) {
            Map<String, String> mOldMap = new HashMap<>();
            mOldMap.put("item", this.getString(R.string.emm_secure_equip_old_gateway));
            mylist.add(mOldMap);
            splitList.add(mOldMap);
            for (int i = 0; i < this.mOldTunnels.size(); i++) {
                Map<String, String> itemMap = new HashMap<>();
                itemMap.put("item", this.mOldTunnels.get(i).getAppname());
                itemMap.put("icon", this.mOldTunnels.get(i).getIcourl());
                mylist.add(itemMap);
            }
        }
        if (this.mVPNs != null && !this.mVPNs.isEmpty()) {
            Map<String, String> mVPNMap = new HashMap<String, String>();
            mVPNMap.put("item", this.getString(R.string.emm_secure_equip_vpn_gateway));
            mylist.add(mVPNMap);
            splitList.add(mVPNMap);
            for (int i = 0; i < this.mVPNs.size(); i++) {
                Map<String, String> itemMap = new HashMap<String, String>();
                itemMap.put("item", this.mVPNs.get(i).getAppname());
                itemMap.put("icon", this.mVPNs.get(i).getIcourl());
                mylist.add(itemMap);
            }
        }
        if (this.mInternets != null && !this.mInternets.isEmpty()) {
            Map<String, String> mInterentMap = new HashMap<>();
            mInterentMap.put("item", this.getString(R.string.emm_secure_net_gateway));
            mylist.add(mInterentMap);
            splitList.add(mInterentMap);
            for (int i = 0; i < this.mInternets.size(); i++) {
                Map<String, String> itemMap = new HashMap<>();
                itemMap.put("item", this.mInternets.get(i).getAppname());
                itemMap.put("icon", this.mInternets.get(i).getIcourl());
                mylist.add(itemMap);
            }
        }

        // The adapter is created once from these lists. Later rebuilds only refill the lists and
        // call notifyDataSetChanged.
        if (adapter == null) {
            adapter = new EMMSecureAccessAdapter(EMMSecureAccessActivity.this, mylist, splitList);
            mAppList.setAdapter(adapter);
        }
        // Any non-empty group adds a header, so both lists are empty only when no app was found.
        // In that case the empty-state layout replaces the list.
        if (mylist.size() == 0 && splitList.size() == 0) {
            mAppList.setVisibility(View.GONE);
            mNoApps.setVisibility(View.VISIBLE);
        } else {
            mAppList.setVisibility(View.VISIBLE);
            mNoApps.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        // Ends the pull spinner, both for a pull that came here directly and for one that finished
        // through a network success.
        mAppList.onRefreshComplete();
        isFirst = false;
    }

    /**
     * 静默请求应用列表
     */
    public void requestAppStoreList() {
        // A pull made while the previous request is pending or running just stops the spinner and
        // returns, without queuing another request.
        if (this.requestAppListTask != null) {
            AsyncTask.Status status = this.requestAppListTask.getStatus();
            if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {
                mAppList.onRefreshComplete();
                return;
            }
        }
        this.requestAppListTask = EMMAppStoreUtil.requestAppList(getApplicationContext(), new AppStoreBaseCallback<AppStoreListResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, String desc) {
                // The spinner is stopped before the finishing check, so it ends even when no
                // dialog is shown.
                mAppList.onRefreshComplete();
                if (EMMSecureAccessActivity.this.isFinishing()) {
                    return;
                }
                // The failure dialog appears only when this activity is the top activity of the
                // app's own package.
                if (DeviceManagerUtil.isTopActivity(EMMSecureAccessActivity.this, getPackageName(), EMMSecureAccessActivity.this.getClass().getName())) {
                    EMMDialog.showFailurePromptDialog(EMMSecureAccessActivity.this, statusCode, desc, false);
                }
            }

            @Override
            public void onError(String errorInfo) {
                mAppList.onRefreshComplete();
            }

            @Override
            public void onSuccess(AppStoreListResponse response) {
                if (EMMSecureAccessActivity.this == null) {
                    return;
                }
                // Walks every app of every type and updates its status in place, so the type list
                // saved afterwards carries the new statuses. It also collects all apps into
                // allApps for the sorted flat list.
                appTypeList = response.getApptype();
                List<App> allApps = new ArrayList<App>();
                if (appTypeList != null && !appTypeList.isEmpty()) {
                    StringBuilder appLogStr = new StringBuilder();
                    for (AppType appType : appTypeList) {
                        List<App> list = appType.getApplist();
                        for (int i = 0; i < list.size(); i++) {
                            App app = list.get(i);
                            appLogStr.append(app.getAppcode()).append(":").append(app.getVersion()).append(" , ");
                            boolean installed = false;
                            String versionName = "";
                            // For publish type "1", install state and version name come from the
                            // virtual package helper when ireinforcetype is "1". Otherwise they
                            // come from the normal package manager helper.
                            if (app.getPublishtype().equals("1")) {
                                if ("1".equals(app.getIreinforcetype())) {
                                    installed = VirtualAppPackageUtil.isInstalled(EMMSecureAccessActivity.this, app.getAppcode());
                                    versionName = VirtualAppPackageUtil.getVersionName(EMMSecureAccessActivity.this, app.getAppcode());
                                } else {
                                    installed = PackageUtil.isInstalled(EMMSecureAccessActivity.this, app.getAppcode());
                                    versionName = PackageUtil.getVersionName(EMMSecureAccessActivity.this, app.getAppcode());
                                }
                                // Status "2" or "3" with the package gone is reported as
                                // uninstalled, and the status becomes "4".
                                if (app.getAppstatus().equals("3") || app.getAppstatus().equals("2")) {
                                    if (!installed) {
                                        // The version reported for the uninstall is the one
                                        // recorded when the app was last seen installed. That
                                        // entry is removed from the saved map. If no version was
                                        // recorded, the server's version is used.
                                        Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(EMMSecureAccessActivity.this);
                                        String startVersion = null;
                                        if (map != null && map.containsKey(app.getAppcode())) {
                                            startVersion = map.get(app.getAppcode());
                                            map.remove(app.getAppcode());
                                            AppStoreDataUtil.saveAppInstalledMap(EMMSecureAccessActivity.this, map);
                                        }
                                        if (TextUtils.isEmpty(startVersion)) {
                                            startVersion = app.getVersion();
                                        }
                                        EMMAppStoreUtil.requestUninstallApk(EMMSecureAccessActivity.this, app.getAppcode(), startVersion, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid());
                                        app.setAppstatus("4");
                                    } else {
                                        // A report is sent only when the status flips. A needed
                                        // update turns "3" into "2", and no update turns "2" into
                                        // "3". An app already in the matching state sends nothing.
                                        if (PackageUtil.checkUpdate(EMMSecureAccessActivity.this, versionName, app.getVersion())) {
                                            if (app.getAppstatus().equals("3")) {
                                                EMMAppStoreUtil.requestInstallApk(EMMSecureAccessActivity.this, app.getAppcode(), versionName, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(), "1");
                                            }
                                            app.setAppstatus("2");
                                        } else {
                                            if (app.getAppstatus().equals("2")) {
                                                EMMAppStoreUtil.requestInstallApk(EMMSecureAccessActivity.this, app.getAppcode(), versionName, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(), "1");
                                            }
                                            app.setAppstatus("3");
                                        }
                                        // Records the installed version name, so a later uninstall
                                        // can report the version that was on the device.
                                        Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(EMMSecureAccessActivity.this);
                                        if (map == null) {
                                            map = new HashMap<String, String>();
                                        }
                                        map.put(app.getAppcode(), versionName);
                                        AppStoreDataUtil.saveAppInstalledMap(EMMSecureAccessActivity.this, map);
                                    }
                                } else if (app.getAppstatus().equals("4") && installed) {
                                    if (PackageUtil.checkUpdate(EMMSecureAccessActivity.this, versionName, app.getVersion())) {
                                        app.setAppstatus("2");
                                    } else {
                                        app.setAppstatus("3");
                                    }
                                    Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(EMMSecureAccessActivity.this);
                                    if (map == null) {
                                        map = new HashMap<String, String>();
                                    }
                                    map.put(app.getAppcode(), versionName);
                                    AppStoreDataUtil.saveAppInstalledMap(EMMSecureAccessActivity.this, map);
                                    EMMAppStoreUtil.requestInstallApk(EMMSecureAccessActivity.this, app.getAppcode(), versionName, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(), "1");
                                }
                                list.set(i, app);
                                allApps.add(app);
                            } else {
                                // Apps with other publish types need no install check. A followed
                                // app that is not yet at status "1" gets a follow request and is
                                // set to "1" locally. Every app reaches allApps either way.
                                if (FOLLOW.equals(app.getIfollow())) {// 是否关注
                                    if (!"1".equals(app.getAppstatus())) {
                                        AppStoreBaseCallback<EMMBaseResponse> callback = new AppStoreBaseCallback<EMMBaseResponse>() {

                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onFailure(int statusCode, String desc) {

                                            }

                                            @Override
                                            public void onError(String errorInfo) {

                                            }

                                            @Override
                                            public void onSuccess(EMMBaseResponse response) {

                                            }
                                        };
                                        // The callback ignores every outcome, so the local status
                                        // is set to "1" whether or not the request succeeds.
                                        EMMAppStoreUtil.requestAttentionApp(EMMSecureAccessActivity.this, app.getAppcode(), app.getVersion(), app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(), callback);
                                        app.setAppstatus("1");
                                        list.set(i, app);
                                        allApps.add(app);
                                    } else {
                                        allApps.add(app);
                                    }
                                } else {
                                    allApps.add(app);
                                }
                            }
                        }
                    }
                    // 再次保存更新状态后的类型列表
                    AppStoreDataUtil.saveAppStoreList(EMMSecureAccessActivity.this, appTypeList);
                } else {
                    // An empty or missing type list is saved as an empty list, so the stored data
                    // no longer keeps stale types.
                    appTypeList = new ArrayList<AppType>();
                    AppStoreDataUtil.saveAppStoreList(EMMSecureAccessActivity.this, appTypeList);
                }
                // This local list hides the field of the same name. The field is rebuilt from what
                // is saved here when getSecureAccessAppList runs on the next line.
                List<App> temp = EMMScoreUtils.getSortAllApp(allApps);
                AppStoreDataUtil.saveAppStoreLists(EMMSecureAccessActivity.this, temp);
                getSecureAccessAppList();
            }
        });
    }

    /**
     * Starts this screen from any context and passes the given title as the "title" extra.
     */
    public static void launch(Context c, String title) {
        Intent i = new Intent(c, EMMSecureAccessActivity.class);
        i.putExtra("title", title);
        c.startActivity(i);
    }

}
