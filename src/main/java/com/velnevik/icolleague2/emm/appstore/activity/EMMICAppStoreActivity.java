/*
 * Shows an app store as an expandable list grouped by app type. It fills the list from the cached
 * store list first, then asks the server for a fresh list each time the screen resumes. A bound
 * download service and a registered notify callback feed download progress and status into the
 * same appTypeList the adapter shows. When the server list arrives, each app's status is checked
 * against what is installed on the device, or in the virtual package space when the reinforce type
 * is "1". The list is then saved and shown. Search filters the cached list by app name, and the
 * service binding, notify callback and running request are released in onDestroy.
 */
package com.velnevik.icolleague2.emm.appstore.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.listener.IAppStoreDownloadNotifyListener;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.utils.AppStoreNotifyManage;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.config.constant.ErrorCode;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.log.DebugLogger;
import com.lanretia.pin.service.PINManager;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.adapter.EMMAppStoreAdapter;
import com.velnevik.icolleague2.emm.appstore.util.AppStoreDownloadUtil;
import com.velnevik.icolleague2.emm.browser.util.AppDataUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.view.FloatingGroupExpandableListView;
import com.velnevik.icolleague2.view.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the download notify listener, so progress arrives through loading and single status
 * changes arrive through statusRefresh; downloadStart does nothing.
 */
public class EMMICAppStoreActivity extends BaseActivity implements IAppStoreDownloadNotifyListener {
    // view相关
    private TextView mTitleTv;
    private TextView mBackTv;
    private TextView mRightTv;
    private EditText searchEt;
    private View appNotingLayout;
    private View noSearchDataView;
    private View appNoNetworkLayout;
    private FloatingGroupExpandableListView appExpandLv;

    // data相关
    private List<AppType> appTypeList = new ArrayList<>();
    /**
     * Created in initData over appTypeList. While search text is present it holds the filtered
     * list instead, and the refresh paths reset it to appTypeList at different times.
     */
    private EMMAppStoreAdapter appStoreAdapter;
    /**
     * Stays null until conn reports the connection, because bindService is asynchronous.
     */
    private EMMDownloadService downloadService;
    /**
     * Kept so requestAppStoreList can skip starting a second request while one is pending or
     * running, and so onDestroy can cancel it.
     */
    private AsyncTask<String, Integer, Boolean> requestAppListTask;
    /**
     * On connect, gives the service to the adapter if it already exists and registers this
     * activity for download notifications. A disconnect leaves downloadService unchanged.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final EMMDownloadService.DownloadBinder binder = (EMMDownloadService.DownloadBinder) service;
            downloadService = binder.getService();
            if (appStoreAdapter != null) {
                appStoreAdapter.setDownService(downloadService);
            }
            setDownloadNotify();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Wraps appStoreAdapter for the floating-group list. The group counts used to expand every
     * group are read from this wrapper, so it must be built after appStoreAdapter.
     */
    private WrapperExpandableListAdapter wrapperAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emmic_activity_appstore);
        Intent downLoadIntent = new Intent(EMMICAppStoreActivity.this, EMMDownloadService.class);
        // BIND_AUTO_CREATE starts the service if needed. The matching unbindService is in
        // onDestroy.
        bindService(downLoadIntent, conn, BIND_AUTO_CREATE);
        // findView must run first, because initData and initListeners call methods on the views it
        // looks up and would fail on null views.
        findView();
        initData();
        initListeners();
    }

    private void initListeners() {
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right header button is relabelled as a finish button in findView, and it closes the
        // screen just as back does.
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findView() {
        mTitleTv = findViewById(R.id.header_bar_tv_title);
        mBackTv = findViewById(R.id.header_bar_tv_back);
        mRightTv = findViewById(R.id.header_bar_tv_more);
        // The shared header's right text view is made visible and given the finish label here, so
        // the click listener set later has something to act on.
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.base_label_finish);
        searchEt = findViewById(R.id.search_et);
        appNotingLayout = findViewById(R.id.app_store_nothing_layout);
        noSearchDataView = findViewById(R.id.empty_view);
        appNoNetworkLayout = findViewById(R.id.app_store_nonetwork_layout);
        appExpandLv = findViewById(R.id.app_expand_lv);

    }

    private void initData() {
        mTitleTv.setText(R.string.emm_appstore_title_app_store);
        mBackTv.setVisibility(View.VISIBLE);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String key = searchEt.getText().toString();
                // Returning false leaves the editor action to the default handling; filtering is
                // driven by the text watcher instead.
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, runs the filter again against the cached
                // store list.
                searchApp(s.toString());
            }
        });

        // The cached list goes in before any server reply, so the screen is not empty while the
        // request runs; initAppTypeList copies it into appTypeList with filtering applied.
        List<AppType> cacheAppTypeList = AppStoreDataUtil.getAppStoreList(this);
        initAppTypeList(cacheAppTypeList);
        // The adapter is given the appTypeList object itself, which initAppTypeList later clears
        // and refills in place.
        appStoreAdapter = new EMMAppStoreAdapter(this, appTypeList);
        wrapperAdapter = new WrapperExpandableListAdapter(appStoreAdapter);
        appExpandLv.setAdapter(wrapperAdapter);
    }

    /**
     * Starts the store list request unless one is already pending or running, or no PIN is set.
     * Status changes are written back into the App objects of the response list before that list
     * is displayed and cached.
     */
    public void requestAppStoreList() {
        if (requestAppListTask != null) {
            // A task that has FINISHED, or was cancelled and reached FINISHED, does not block a
            // new request.
            AsyncTask.Status requestAppListTaskStatus = requestAppListTask.getStatus();
            if (requestAppListTaskStatus == AsyncTask.Status.PENDING
                    || requestAppListTaskStatus == AsyncTask.Status.RUNNING) {
                return;
            }
        }

        // With no PIN set, no request is made and the cached list stays on screen.
        if (PINManager.getInstance(this).isPINEmpty()) {
            return;
        }

        requestAppListTask = EMMAppStoreUtil.requestAppList(this, new AppStoreBaseCallback<AppStoreListResponse>() {
            @Override
            public void onStart() {
                // The view may be null, so it is checked before the no-network layout is hidden at
                // the start of a request.
                if (appNoNetworkLayout == null) {
                    return;
                }
                appNoNetworkLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(AppStoreListResponse data) {
                final List<AppType> list = data.getApptype();
                // A null or empty type list takes the else branch, which shows the no-app layout.
                if (list != null && !list.isEmpty()) {
                    setNoApp(false);
                    // The builder collects "code:version" pairs for one debug log line; for
                    // example, apps a at 1.0 and b at 2.1 give "a:1.0 , b:2.1 , ".
                    StringBuilder builder = new StringBuilder();
                    // 判断已安装应用是否最新及是否可更新，设置相应状态显示
                    for (AppType appType : list) {
                        List<App> applist = appType.getApplist();
                        for (int i = 0; i < applist.size(); i++) {
                            App app = applist.get(i);
                            builder.append(app.getAppcode());
                            builder.append(":");
                            builder.append(app.getVersion());
                            builder.append(" , ");
                            // Only apps with publish type "1" are compared against the installed
                            // packages. All others go to the follow branch below.
                            if (app.getPublishtype().equals("1")) {
                                // 判断安卓应用
                                // 判断APP是否已安装
                                boolean installed = "1".equals(app.getIreinforcetype()) ? VirtualAppPackageUtil.isInstalled(EMMICAppStoreActivity.this, app.getAppcode())
                                        : PackageUtil.isInstalled(EMMICAppStoreActivity.this, app.getAppcode());
                                if (app.getAppstatus().equals("3") || app.getAppstatus().equals("2")) {
                                    // An app with status "3" or "2" that is not installed is
                                    // reported with requestUninstallApk and set to "4". The
                                    // version reported comes from the saved installed map if it
                                    // has an entry, and otherwise from the server.
                                    if (!installed) {
                                        String appVersion = null;
                                        Map<String, String> appInstalledMap = AppStoreDataUtil
                                                .getAppInstalledMap(EMMICAppStoreActivity.this);
                                        if (appInstalledMap != null && appInstalledMap.containsKey(app.getAppcode())) {
                                            appVersion = appInstalledMap.get(app.getAppcode());

                                            // 如果已卸载，申请设置APP状态为UNINSTALL，并从map中删除Code
                                            appInstalledMap.remove(app.getAppcode());
                                            DebugLogger.log(Log.DEBUG, EMMICAppStoreActivity.class.getSimpleName(),
                                                    "从缓存里拿到版本号，code=" + app.getAppcode() + " version:"
                                                            + app.getVersion());
                                            AppStoreDataUtil.saveAppInstalledMap(EMMICAppStoreActivity.this,
                                                    appInstalledMap);
                                        }

                                        // Example: when the saved map has no entry for this code,
                                        // appVersion is still null here, so the server's version
                                        // is reported instead.
                                        if (TextUtils.isEmpty(appVersion)) {
                                            appVersion = app.getVersion();
                                        }

                                        EMMAppStoreUtil.requestUninstallApk(EMMICAppStoreActivity.this,
                                                app.getAppcode(), appVersion, app.getUidclassid(), app.getUidappid(),
                                                app.getUidreleaseid());

                                        app.setAppstatus("4");
                                    }
                                } else if (app.getAppstatus().equals("4")) {
                                    // An app with status "4" that is installed is set to "2" when
                                    // checkUpdate returns true for its installed and server
                                    // versions, and to "3" otherwise. The installed version is
                                    // then saved in the map and sent with requestInstallApk.
                                    if (installed) {
                                        // 判断已安装应用是否最新及是否可更新，设置相应状态显示
                                        String uploadVersion = "1".equals(app.getIreinforcetype()) ? VirtualAppPackageUtil.getVersionName(EMMICAppStoreActivity.this, app.getAppcode())
                                                : PackageUtil.getVersionName(EMMICAppStoreActivity.this, app.getAppcode());
                                        if (PackageUtil.checkUpdate(EMMICAppStoreActivity.this, uploadVersion,
                                                app.getVersion())) {
                                            app.setAppstatus("2");
                                        } else {
                                            app.setAppstatus("3");
                                        }

                                        Map<String, String> appVersions = AppStoreDataUtil
                                                .getAppInstalledMap(EMMICAppStoreActivity.this);
                                        // The saved map may not exist yet. In that case a new one
                                        // is started so this app's installed version can be
                                        // stored.
                                        if (appVersions == null) {
                                            appVersions = new HashMap<String, String>();
                                        }
                                        appVersions.put(app.getAppcode(), uploadVersion);
                                        AppStoreDataUtil.saveAppInstalledMap(EMMICAppStoreActivity.this, appVersions);

                                        EMMAppStoreUtil.requestInstallApk(EMMICAppStoreActivity.this, app.getAppcode(),
                                                uploadVersion, app.getUidclassid(), app.getUidappid(),
                                                app.getUidreleaseid(), "1");
                                    }
                                }
                                applist.set(i, app);
                            } else {
                                // 判断是否关注该应用
                                if ("1".equals(app.getIfollow()) && !"1".equals(app.getAppstatus())) {
                                    EMMAppStoreUtil.requestAttentionApp(EMMICAppStoreActivity.this, app.getAppcode(),
                                            app.getVersion(), app.getUidclassid(), app.getUidappid(),
                                            app.getUidreleaseid(), new AppStoreBaseCallback<EMMBaseResponse>() {
                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onSuccess(EMMBaseResponse data) {

                                                }

                                                @Override
                                                public void onError(String errorMessage) {

                                                }

                                                @Override
                                                public void onFailure(int errorCode, String errorMessage) {

                                                }
                                            });

                                    app.setAppstatus("1");
                                    applist.set(i, app);
                                }

                            }
                        }
                    }
                    DebugLogger.log(Log.DEBUG, "appstore_list", builder.toString());
                    // The full response list is filtered into appTypeList for display. The
                    // unfiltered list is what gets saved below, so the portal app and hidden apps
                    // stay in the cache.
                    initAppTypeList(list);
                    appStoreAdapter.setDatas(appTypeList);
                    appStoreAdapter.notifyDataSetChanged();

                    // Groups are expanded after the data change so every type starts open.
                    for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                        appExpandLv.expandGroup(i);
                    }
                    // 保存应用数据
                    AppStoreDataUtil.saveAppStoreList(EMMICAppStoreActivity.this, list);
                    // Saved a second time through AppDataUtil in addition to the store list cache
                    // written just above.
                    AppDataUtil.saveAppData(list);
                    // 更新下载状态显示
                    Map<String, AppDownloadStatus> appDownloadStatusMap = EMMDownloadService
                            .getAppDownloadStatusMap(EMMICAppStoreActivity.this);
                    // Saved download states are applied after the fresh list is shown, so apps
                    // that were downloading keep their progress display.
                    if (appDownloadStatusMap != null && !appDownloadStatusMap.isEmpty()) {
                        updateDownloadState(appDownloadStatusMap);
                    }
                    // Handed the full updated list after it has been displayed and saved.
                    AppStoreDownloadUtil.onHandAutoInstall(list);

                } else {
                    // A null or empty response also replaces the cache with an empty list, so
                    // later searches and the next startup find no apps.
                    setNoApp(true);
                    List<AppType> appTypes = new ArrayList<AppType>();
                    AppStoreDataUtil.saveAppStoreList(EMMICAppStoreActivity.this, appTypes);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Only an error message equal to ErrorCode.getMsg(-1) shows the no-network layout.
                // Any other message changes nothing on screen.
                if (ErrorCode.getMsg(-1).equals(errorMessage)) {
                    appNoNetworkLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failures with a code are shown in a prompt dialog instead of a layout change.
                EMMDialog.showFailurePromptDialog(EMMICAppStoreActivity.this, errorCode, errorMessage, false);
            }
        });
    }

    /**
     * Filters the cached store list, not appTypeList, by case-insensitive substring of the app
     * name. For example, "mail" matches an app named "WebMail". Matches go into new AppType
     * objects and new lists, so the cached groups' lists are not changed. Groups left with no
     * matches are dropped.
     */
    public void searchApp(String content) {
        if (appTypeList == null) {
            return;
        }

        List<AppType> datas = AppStoreDataUtil.getAppStoreList(this);
        if (!TextUtils.isEmpty(content)) {
            List<AppType> tempList = new ArrayList<AppType>();
            for (int i = 0; i < datas.size(); i++) {
                // A new group object holds only the matching apps and copies the remark and type
                // name from the cached group.
                AppType at = new AppType();
                AppType tmp = datas.get(i);
                try {
                    List<App> appList = new ArrayList<App>();
                    List<App> applist = datas.get(i).getApplist();
                    for (int j = 0; j < applist.size(); j++) {
                        if (applist.get(j).getAppname().toLowerCase().contains(content.toLowerCase())) {
                            // 不展示门户APP
                            if (TextUtils.equals(applist.get(j).getAppcode(), "com.wkzq.home")) {
                                continue;
                            }

                            // 不展示缓存中配置为隐藏的应用
                            String hideApps = CacheUtil.getInstance().getAppData("ic-appstore-hidden-app");
                            if (hideApps.lastIndexOf(applist.get(j).getAppcode() + ";") >= 0) {
                                continue;
                            }

                            appList.add(applist.get(j));
                        }
                    }
                    if (!appList.isEmpty()) {
                        at.setRemark(tmp.getRemark());
                        at.setApptypename(tmp.getApptypename());
                        at.setApplist(appList);
                        tempList.add(at);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An empty result swaps the list for the empty-search view. Any match brings the list
            // back.
            if (tempList.isEmpty()) {
                noSearchDataView.setVisibility(View.VISIBLE);
                appExpandLv.setVisibility(View.GONE);
            } else {
                appExpandLv.setVisibility(View.VISIBLE);
                noSearchDataView.setVisibility(View.GONE);
            }
            appStoreAdapter.setDatas(tempList);
        } else {
            // Empty search text restores the full filtered list from the cache into appTypeList
            // and shows it.
            appExpandLv.setVisibility(View.VISIBLE);
            noSearchDataView.setVisibility(View.GONE);
            initAppTypeList(datas);
            appStoreAdapter.setDatas(appTypeList);
        }

        // Both branches refresh and re-expand, because the adapter's data object has changed
        // either way.
        appStoreAdapter.notifyDataSetChanged();
        for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
            appExpandLv.expandGroup(i);
        }

    }

    /**
     * Clears and refills the shared appTypeList in place, so the adapter's reference stays valid.
     * For example, a group holding the portal app, A and B, with "B;" in the hidden string, ends
     * up holding only A. A group left with no apps is dropped.
     */
    private void initAppTypeList(List<AppType> list) {
        try {
            // Clearing comes before the null check, so a null list empties the display instead of
            // leaving old entries.
            appTypeList.clear();
            if (list == null) {
                return;
            }

            for (int i = 0; i < list.size(); i++) {
                AppType tmp = list.get(i);
                AppType at = new AppType();
                try {
                    List<App> appList = new ArrayList<App>();
                    List<App> applist = tmp.getApplist();
                    for (int j = 0; j < applist.size(); j++) {
                        // 不展示门户APP
                        if (TextUtils.equals(applist.get(j).getAppcode(), "com.wkzq.home")) {
                            continue;
                        }

                        // 不展示缓存中配置为隐藏的应用
                        String hideApps = CacheUtil.getInstance().getAppData("ic-appstore-hidden-app");
                        if (hideApps.lastIndexOf(applist.get(j).getAppcode() + ";") >= 0) {
                            continue;
                        }
                        appList.add(applist.get(j));

                    }
                    if (!appList.isEmpty()) {
                        at.setRemark(tmp.getRemark());
                        at.setApptypename(tmp.getApptypename());
                        at.setApplist(appList);
                        appTypeList.add(at);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the no-app layout and the list. It does nothing if either view is missing.
     */
    public void setNoApp(boolean isNoApp) {
        if (appNotingLayout == null || appExpandLv == null) {
            return;
        }
        if (isNoApp) {
            appNotingLayout.setVisibility(View.VISIBLE);
            appExpandLv.setVisibility(View.GONE);
        } else {
            appNotingLayout.setVisibility(View.GONE);
            appExpandLv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Groups are re-expanded only while the no-network layout is not showing.
        if (!appNoNetworkLayout.isShown() && wrapperAdapter != null && appExpandLv != null) {
            for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                appExpandLv.expandGroup(i);
            }
        }

        // The service's saved status map is read even before the service is bound, because
        // getAppDownloadStatusMap is a static call.
        Map<String, AppDownloadStatus> appDownloadStatusMap = EMMDownloadService
                .getAppDownloadStatusMap(EMMICAppStoreActivity.this);
        if (appTypeList == null) {
            return;
        }
        // 更新下载状态
        if (appDownloadStatusMap != null && !appDownloadStatusMap.isEmpty()) {
            // updateDownloadState changes the App objects inside appTypeList, so the adapter is
            // pointed back at that list and refreshed.
            updateDownloadState(appDownloadStatusMap);
            appStoreAdapter.setDatas(appTypeList);
            appStoreAdapter.notifyDataSetChanged();
        } else {// 若非AppStore下载的应用，也需要根据是否有更新来显示应用状态
            // With no saved statuses, every app's download status is cleared, so no stale download
            // state stays on screen.
            for (AppType appType : appTypeList) {
                for (App app : appType.getApplist()) {
                    app.setDownloadStatus(null);
                }
            }
            appStoreAdapter.setDatas(appTypeList);
            appStoreAdapter.notifyDataSetChanged();
        }

        // Registered under the class simple name, which is the same key onDestroy removes.
        setDownloadNotify();

        // Each resume starts a new store request, and the guard at the top of requestAppStoreList
        // prevents overlapping requests.
        requestAppStoreList();
    }

    private void setDownloadNotify() {
        AppStoreNotifyManage.getInstance().addAppStoreNotifyCallback(EMMICAppStoreActivity.class.getSimpleName(),
                this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unbinding and removing the callback happen before super.onDestroy, so no service or
        // notify callbacks reach this activity after it is gone.
        unbindService(conn);
        AppStoreNotifyManage.getInstance()
                .removeAppStoreNotifyCallback(EMMICAppStoreActivity.class.getSimpleName());
        if (requestAppListTask != null) {
            // Passes true so a running request is interrupted as well as cancelled.
            requestAppListTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * For each app in appTypeList, looks up its code in the given map; apps missing from it get a
     * null status. An app installed at the latest version has its status cleared and its entry
     * removed from the service's saved map. For example, installed 2.0 against server 2.0, when
     * checkUpdate returns false, is cleared. Otherwise the mapped status is shown, unless a
     * status-1 entry points to an archive whose versionName equals the installed one, which is
     * also cleared.
     */
    public void updateDownloadState(Map<String, AppDownloadStatus> appDownloadStatusMap) {
        for (AppType appType : appTypeList) {
            List<App> listData = appType.getApplist();

            for (App app : listData) {
                if (appDownloadStatusMap.containsKey(app.getAppcode())) {
                    boolean isInstalled;
                    String installVersion;

                    // Reinforce type "1" reads install state and version from the virtual package
                    // space, as the request callback does.
                    if ("1".equals(app.getIreinforcetype())) {
                        isInstalled = VirtualAppPackageUtil.isInstalled(this, app.getAppcode());
                        installVersion = VirtualAppPackageUtil.getVersionName(this, app.getAppcode());
                    } else {
                        isInstalled = PackageUtil.isInstalled(this, app.getAppcode());
                        installVersion = PackageUtil.getVersionName(this, app.getAppcode());
                    }
                    String latestVersion = app.getVersion();
                    if (isInstalled && !TextUtils.isEmpty(latestVersion) && !TextUtils.isEmpty(installVersion)
                            && !PackageUtil.checkUpdate(this, installVersion, latestVersion)) {
                        // 系统已安装且为最新版
                        app.setDownloadStatus(null);
                        // The removal is made on the service's saved map, not on the map passed
                        // in. statusRefresh passes a copy, so it is unaffected.
                        EMMDownloadService.getAppDownloadStatusMap(this).remove(app.getAppcode());
                        EMMDownloadService.saveAppDownloadStatusMap(EMMICAppStoreActivity.this);
                    } else {
                        final AppDownloadStatus downloadStatus = appDownloadStatusMap.get(app.getAppcode());
                        if (downloadStatus.getStatus() == 1) {
                            final PackageInfo info = getPackageManager()
                                    .getPackageArchiveInfo(downloadStatus.getPath(), PackageManager.GET_ACTIVITIES);
                            if (info != null) {
                                if (installVersion != null && installVersion.equals(info.versionName)) {
                                    // 已安装最新版，且下载过apk包（可能未安装，也可能卸载重装了），只更新状态，不更新下载apk信息
                                    app.setDownloadStatus(null);
                                    EMMDownloadService.getAppDownloadStatusMap(this).remove(app.getAppcode());
                                    EMMDownloadService.saveAppDownloadStatusMap(EMMICAppStoreActivity.this);
                                } else {
                                    // 下载apk包与已安装版本不同，更新显示
                                    app.setDownloadStatus(appDownloadStatusMap.get(app.getAppcode()));
                                }
                            } else {// 未下载过apk包，更新显示
                                app.setDownloadStatus(appDownloadStatusMap.get(app.getAppcode()));
                            }
                        } else {
                            app.setDownloadStatus(appDownloadStatusMap.get(app.getAppcode()));
                        }
                    }
                } else {
                    // Apps without an entry lose any status shown earlier, which is why callers
                    // pass a complete map.
                    app.setDownloadStatus(null);
                }
            }
        }
    }

    @Override
    public void downloadStart(final App item) {

    }

    /**
     * Copies the download status from the reported item onto the first app in appTypeList with the
     * same code, then refreshes. The labelled break leaves both loops once that app is found.
     */
    @Override
    public void loading(final App item, final long currentProgress) {
        if (appTypeList == null || appTypeList.isEmpty()) {
            return;
        }
        boolean rec = false;
        mainA:
        for (AppType appType : appTypeList) {
            for (App app : appType.getApplist()) {
                if (!TextUtils.equals(item.getAppcode(), app.getAppcode())) {
                    continue;
                }
                rec = true;
                app.setDownloadStatus(item.getDownloadStatus());
                // While search text is present the adapter keeps the filtered list and is only
                // notified, so the search results stay on screen.
                if (TextUtils.isEmpty(searchEt.getText())) {
                    appStoreAdapter.setDatas(appTypeList);
                }
                appStoreAdapter.notifyDataSetChanged();
                break mainA;
            }
            if (rec) {
                break;
            }
        }
    }

    /**
     * Applies the merged statuses to appTypeList and refreshes the adapter. The adapter is reset
     * to appTypeList only when the search box is empty, so the search results stay on screen.
     */
    @Override
    public void statusRefresh(AppDownloadStatus status) {
        // A null status is ignored. Because updateDownloadState clears every app missing from the
        // map, the saved statuses are included so other apps keep theirs.
        if (status != null) {
            Map<String, AppDownloadStatus> appDownloadStatusMap = new HashMap<String, AppDownloadStatus>();
            Map<String, AppDownloadStatus> savedStatusMap = EMMDownloadService.getAppDownloadStatusMap(this);
            if (savedStatusMap != null) {
                appDownloadStatusMap.putAll(savedStatusMap);
            }
            appDownloadStatusMap.put(status.getAppcode(), status);

            updateDownloadState(appDownloadStatusMap);
            if (TextUtils.isEmpty(searchEt.getText())) {
                appStoreAdapter.setDatas(appTypeList);
            }
            appStoreAdapter.notifyDataSetChanged();
        }
    }
}
