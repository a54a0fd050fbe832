/*
 * Runs the access-compliance check screen. An AccessCheckManager, started from onResume or
 * recheck, reports each policy item through showToView, a failure through onError and the verdict
 * through onCompleted; the activity lists the items, swaps the status icon and text, and asks the
 * Wi-Fi helper to go online or offline. The re_check view's tag carries state between results:
 * "next" after a pass leads to the main activity, and any other value starts a new check. Tapping
 * a row calls repair, which uninstalls, kills, launches or downloads an app; downloads show
 * progress in a notification, then install and check again.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.utils.MyAccessibilityUtils;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInstallResult;
import com.lanretia.base.listener.EMMInstallCallback;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.mdm.device.DeviceApplicationManager;
import com.lanretia.mdm.entity.InstallApp;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.PolicyCheckAdapter;
import com.velnevik.icolleague2.emmmine.nac.AccessCheckManager;
import com.velnevik.icolleague2.emmmine.nac.EMMWifiManagerUtil;
import com.velnevik.icolleague2.emmmine.nac.OnCheckPolicyListener;
import com.velnevik.icolleague2.emmmine.nac.PolicyAppCheckResult;
import com.velnevik.icolleague2.emmmine.nac.PolicyRepairCallback;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 准入检测页面
 */
public class EMMAccessCheckActivity extends BaseActivity implements OnCheckPolicyListener, PolicyRepairCallback, ListView.OnItemClickListener {
    /**
     * Intent extra key read in onCreate; a missing extra counts as true, and false makes the page
     * open with the failed icon.
     */
    public static String CHECK = "check";
    /**
     * Verdict codes passed as msg to onCompleted; any other value matches no case there and only
     * stops the animation.
     */
    public static final int CHECK_SUCCESS = 0;
    public static final int CHECK_FALSE = 1;
    public static final int ACCESS_CHECK_SUCCESS = 12;
    private ImageView progressImage;//显示策略正在检测动态图片
    private TextView illegalCount;//检验结果
    private TextView re_check;//重新检测，或进入首页
    /**
     * Copied from the CHECK extra; initView reads it once to pick the starting icon.
     */
    private boolean check;
    private PolicyCheckAdapter policyCheckAdapter;
    private ListView listView;
    private LinearLayout mRootLayout;
    private LinearLayout inflate;
    /**
     * Set in onCreate and on every recheck; onCompleted measures from it so that each check
     * appears to last at least one second.
     */
    private long startTime;
    private Handler handler;
    /**
     * Holds the notification built by the latest download's onStart; the progress, error and
     * success callbacks edit its content view and post it again under their own id.
     */
    Notification notification;
    NotificationManager notifyManager;
    /**
     * Keyed by app name: true from a download's start until it fails or finishes, and removed when
     * the file is missing or its MD5 differs. repair types 3, 4 and 5 start no new download for a
     * name marked true.
     */
    private Map<String, Boolean> mDownloading = new HashMap<>();
    /**
     * Keyed by package: false while a virtual-space uninstall runs, true once it succeeds, and
     * removed when it fails.
     */
    private Map<String, Boolean> mUninstall = new HashMap<>();

    @Override
    protected void showBackButton() {
        //不显示返回按钮
        return;
    }

    /**
     * Builds the views before the manager exists. The check itself is started by onResume, which
     * always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_access_check);
        setSwipeBackEnable(false);
        // Read before initView() runs, so initView sees this extra.
        check = getIntent().getBooleanExtra(CHECK, true);
        initView();
        handler = new Handler();
        // The activity is passed as the listener, so the manager's results come back through
        // showToView, onCompleted and onError.
        accessCheckManager = new AccessCheckManager(getApplicationContext(), this);
        startTime = System.currentTimeMillis();

        setTitle(getResources().getString(R.string.emm_access_check));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts only when the manager says it is not checking, so coming back to the page during
        // a run does not start a second run. Each new run starts from an empty list.
        if (accessCheckManager != null) {
            if (!accessCheckManager.isCheck()) {
                policyCheckAdapter.clear();
                policyCheckAdapter.notifyDataSetChanged();
                accessCheckManager.start();
            }
        }
    }

    private View findView(int id) {
        return findViewById(id);
    }

    /**
     * Looks up the views and attaches the adapter and click listener. Every later callback uses
     * these fields, so this must run before any check starts.
     */
    private void initView() {
        mRootLayout = (LinearLayout) findViewById(R.id.emm_access_check_root_layout);
        inflate = (LinearLayout) getLayoutInflater().inflate(R.layout.emm_activity_access_check, null);
        progressImage = (ImageView) findView(R.id.access_check_process);
        progressImage.setImageResource(R.drawable.emm_checking);
        progressImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.tip));
        illegalCount = (TextView) findView(R.id.access_check_status);
        re_check = (TextView) findView(R.id.re_check_tv);
        listView = (ListView) findView(R.id.access_check_lv);
        policyCheckAdapter = new PolicyCheckAdapter(getApplicationContext());
        listView.setAdapter(policyCheckAdapter);
        // Row taps go to onItemClick, which hands the row's package and type to repair.
        listView.setOnItemClickListener(this);
        // When the page is opened with CHECK false, the spinner stops and the red icon stays until
        // the first result arrives.
        if (!check) {
            progressImage.clearAnimation();
            progressImage.setImageResource(R.drawable.emm_icon_oscheck_red);
        }

    }

    /**
     * Rebuilds the list from the shared result singleton in a fixed order: forbidden-installed,
     * must-installed, forbidden-running, then must-running items.
     */
    private void addDataToAdapter() {
        policyCheckAdapter.clear();
        policyCheckAdapter.addAll(PolicyAppCheckResult.getInstance().getForbiddenInstanlled());
        policyCheckAdapter.addAll(PolicyAppCheckResult.getInstance().getMustInstanlled());
        policyCheckAdapter.addAll(PolicyAppCheckResult.getInstance().getForbiddentRunning());
        policyCheckAdapter.addAll(PolicyAppCheckResult.getInstance().getMustRunning());
    }

    /**
     * Only the animation and a toast change, so the status text and the button tag keep their
     * earlier values and the button's action stays the same.
     */
    @Override
    public void onError() {
        Activity act = EMMAccessCheckActivity.this;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressImage.clearAnimation();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.emm_securepolicy_check_the_policy_error_exit_application), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 多个显示策略内容
     *
     * @param policyApp
     */
    @Override
    public void showToView(final SecpolicyBean.MobileaccessappcontrolEntity policyApp) {
        // Listener callbacks may come from another thread, so list changes are posted to the UI
        // thread. A check still running when the page is destroyed (for example by rotation)
        // finds the adapter nulled by onDestroy and adds nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (policyCheckAdapter == null) {
                    return;
                }
                policyCheckAdapter.addItem(policyApp);
                // Setting the adapter again rebinds the list so the row just added is drawn.
                listView.setAdapter(policyCheckAdapter);
            }
        });
    }

    /**
     * Runs its work on the UI thread, first pads the check to one second, and then sets the icon,
     * text and tag from msg.
     */
    @Override
    public void onCompleted(final Context context, final int msg, List<String> nacList) {
        Activity act = EMMAccessCheckActivity.this;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Long endTime = System.currentTimeMillis();
                Long time = endTime - startTime;
                // If the result arrives 300 ms after startTime, the UI thread sleeps 700 ms before
                // the icon changes, so the spinner always shows for at least a second.
                if (time < 1000) {
                    try {
                        Thread.sleep(1000 - time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                progressImage.clearAnimation();
                switch (msg) {
                    case CHECK_SUCCESS:
                        progressImage.setImageResource(R.drawable.emm_icon_oscheck_green);
                        // The tag is "recheck" only after an earlier failure, so going online is
                        // requested when a pass follows a failure and not on a first pass. On an
                        // 802 network, ShowProcessTask shows a dialog until Wi-Fi reconnects or 20
                        // s pass.
                        if ("recheck".equals(re_check.getTag())) {
                            EMMWifiManagerUtil.requestRadiusOnline(getApplicationContext(),
                                    getResources().getString(R.string.emm_securepolicy_qualified), EMMInternalUtil.getUsername(EMMAccessCheckActivity.this));
                            if (EMMWifiManagerUtil.is802(context)) {
                                new ShowProcessTask(getApplicationContext()).execute();
                            }
                        }
                        illegalCount.setText(getResources().getString(R.string.emm_securepolicy_check_qualified));
                        re_check.setText(getResources().getString(R.string.emm_securepolicy_next));
                        // Changes the button's action: recheck(View) now opens the main activity
                        // instead of checking again.
                        re_check.setTag("next");
                        break;
                    case CHECK_FALSE:
                        progressImage.setImageResource(R.drawable.emm_icon_oscheck_red);
                        // Offline is requested on the first result and after a pass. Later
                        // failures find the tag set to "recheck" and send nothing more.
                        if (!"recheck".equals(re_check.getTag())) {
                            EMMWifiManagerUtil.requestRadiusOffline(getApplicationContext());
                            if (EMMWifiManagerUtil.is802(context)) {
                                new ShowProcessTask(getApplicationContext()).execute();
                            }
                        }
                        // Set after the offline test above, so only the next failure in this run
                        // of failures sends an offline request.
                        re_check.setTag("recheck");
                        re_check.setText(getResources().getString(R.string.re_check));
                        // After onDestroy there is no adapter to count; the page is gone.
                        if (policyCheckAdapter == null) {
                            break;
                        }
                        illegalCount.setText(getResources().getString(R.string.emm_securepolicy_found_number_violations) + " " + policyCheckAdapter.getCount());
                        break;
                }
            }
        });
    }

    /**
     * 再次检测或进入首页
     *
     * @param view
     */
    public void recheck(View view) {
        // The tag is null until the first result, so an early tap starts a check. "recheck" also
        // starts one, and only "next" leaves the page.
        String o = (String) view.getTag();
        if (o == null || !o.equals("next")) {
            recheck();
        } else {
            //跳转首页
            EMMPolicyUtil.getInstance(getApplicationContext()).checkLocalPolicy(true);
            // The main activity class comes from the shared init settings. The local policy check
            // runs before the main activity starts, and this page then finishes.
            Intent intent = new Intent(EMMAccessCheckActivity.this, EMMInitSettingUtil.getInstance().getInitSettings().getMainActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EMMAccessCheckActivity.this.startActivity(intent);
            EMMAccessCheckActivity.this.finish();
        }

    }

    private AccessCheckManager accessCheckManager;
    private int count = 0;
    /**
     * Time of the last tap on recheck, kept even for taps that are dropped.
     */
    long lastTime = 0;

    private void recheck() {
        try {
            long currentTime = System.currentTimeMillis();
            // Each dropped tap still moves lastTime. With taps at 0 ms and 1000 ms the second is
            // dropped, and a third at 2000 ms is dropped too (2000 - 1000 < 1500), so a check runs
            // only after a 1.5 s pause in tapping. The very first tap passes because lastTime
            // starts at 0.
            if (currentTime - lastTime < 1500) {
                lastTime = currentTime;
                return;
            }
            lastTime = currentTime;
            count = 0;
            // Clears the old rows and restarts the spinner before starting, so rows and icon from
            // the last run don't mix with the new results.
            policyCheckAdapter.clear();
            policyCheckAdapter.notifyDataSetChanged();
            progressImage.setImageResource(R.drawable.emm_checking);
            progressImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.tip));
            startTime = System.currentTimeMillis();
            // Creates the manager again if it is missing, using the same application context and
            // listener as onCreate.
            if (accessCheckManager == null) {
                accessCheckManager = new AccessCheckManager(getApplicationContext(), this);
            }
            accessCheckManager.start();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.log(Log.DEBUG, "recheck:  EMMAccessCheckActivity", "369 ", e);
        }

    }

    /**
     * Disconnects through the Wi-Fi helper and then sends the "emm_out_of_date" local broadcast.
     * This method does not finish the activity itself.
     */
    public void closeAccessCheckPage(View v) {
        disconnect();
        LocalBroadcastManager.getInstance(EMMAccessCheckActivity.this).
                sendBroadcast(new Intent("emm_out_of_date"));


    }


    /**
     * 接口规范，策略不符合情况维护
     *
     * @param strappPackageName
     * @param iType
     */
    @Override
    public void repair(final String strappPackageName, String iType) {

        // Picks the fix by the policy type string; types other than 1 to 6 do nothing.
        switch (iType) {
            case "1"://卸载已安装的应用
                // Type 1 runs on a background thread because it reads the installed-app list and
                // may wait 1.5 s after a virtual uninstall.
                new Thread() {
                    @Override
                    public void run() {
                        List<InstallApp> installApps = MDMUtils.getInstallAppLists(EMMAccessCheckActivity.this);
                        boolean isExist = false;
                        for (int i = 0; i < installApps.size(); i++) {
                            // Matches by substring, so "com.a" also matches an installed "com.ab".
                            // With no match the thread ends without uninstalling.
                            if (installApps.get(i).getPackagename().contains(strappPackageName)) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            return;
                        }
                        mUninstall.put(strappPackageName, false);
                        // Apps in the virtual space are removed through the virtual installer.
                        // After a 1.5 s wait, a successful removal marks the package done and runs
                        // recheck on the UI thread, and a failed one only drops the entry.
                        if (MDMUtils.isInstallInVp(EMMAccessCheckActivity.this, strappPackageName)) {
                            final boolean result = VirtualAppInstallUtil.getInstance(EMMAccessCheckActivity.this).uninstallApp(strappPackageName);
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mUninstall.put(strappPackageName, true);
                                        recheck();
                                    }
                                });
                            } else {
                                mUninstall.remove(strappPackageName);
                            }
                        } else {
                            // A device-level uninstall starts no recheck from here. onResume
                            // starts one when the page comes back while the manager is idle.
                            DeviceApplicationManager.uninstall(getApplicationContext(), strappPackageName);
                        }
                    }
                }.start();

                break;
            case "2"://杀死进程
                // Kills the process and at once restarts the check on the calling thread, clearing
                // the list first.
                DeviceApplicationManager.killProcessByPackageName(getApplicationContext(), strappPackageName);
                policyCheckAdapter.clear();
                policyCheckAdapter.notifyDataSetChanged();
                accessCheckManager.start();
                break;

            case "3":
            case "5"://下载应用
                // Uses the first repair entry for the package and returns if the list or that
                // entry is null. The notification id is the package's hashCode, so repeated
                // repairs of one app reuse one notification.
                List<SecpolicyBean.MobileAccessRepairEntity> mobileAccessRepairEntities = PolicyAppCheckResult.getInstance().getDownloadRepair(strappPackageName);
                if (mobileAccessRepairEntities == null) {
                    return;
                }
                Log.e("TAG", "repair: 491 " + mobileAccessRepairEntities.toString());
                SecpolicyBean.MobileAccessRepairEntity mobileAccessRepairEntity = mobileAccessRepairEntities.get(0);
                if (mobileAccessRepairEntity == null) {
                    return;
                }
                Log.e("TAG", "repair: 497 ");
                int notifycationID = strappPackageName.hashCode();
                // A download already marked true for this app name is skipped here with no
                // message; type 4 shows a toast in the same case.
                if (mDownloading.get(mobileAccessRepairEntity.strappname) == null || !mDownloading.get(mobileAccessRepairEntity.strappname)) {
                    downLoadFile(mobileAccessRepairEntity.strappname, mobileAccessRepairEntity.strdownloadurl, notifycationID);
                }
                break;
            case "4"://已安装则运行，未安装则下载

                Context context = getApplicationContext();
                boolean bInstalled = false;
                boolean isVirtual = false;

                // Stops at the first installed package whose name contains the requested one. A
                // "(vp)" marker in that name means the app lives in the virtual space.
                List<InstallApp> installApps = MDMUtils.getInstallAppLists(this);
                for (int j = 0; j < installApps.size(); j++) {
                    InstallApp installApp = installApps.get(j);
                    if (installApp.getPackagename().contains(strappPackageName)) {
                        bInstalled = true;
                        String packageName = installApp.getPackagename();
                        if (packageName.contains("(vp)")) {
                            isVirtual = true;
                        }
                        break;
                    }
                }

                if (bInstalled) {//已安装
                    if (isVirtual) {//虚拟安装的app运行
                        List<App> appStoreLists = AppStoreDataUtil.getAppStoreLists(EMMAccessCheckActivity.this);
                        // Opens every app-store entry whose appcode contains the package, so
                        // several substring matches open several apps.
                        for (int j = 0; j < appStoreLists.size(); j++) {
                            Log.e("ITYPE_MUST_RUN", strappPackageName + "  repair: " + appStoreLists.get(j).getAppcode());

                            if (appStoreLists.get(j).getAppcode().contains(strappPackageName)) {
                                Log.e("ITYPE_MUST_RUN", "repair: 471");
                                EMMThirdpartAppUtil.openThirdpartApp(EMMAccessCheckActivity.this, appStoreLists.get(j), null);
                            }
                        }
                    } else {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // activity; nothing is started then.
                        Intent launchApp = context.getPackageManager().getLaunchIntentForPackage(strappPackageName);
                        if (launchApp != null) {
                            startActivity(launchApp);
                        }
                    }
                } else {//下载
                    // Same download path as types 3 and 5, except that a download already running
                    // shows the "download begun" toast and returns.
                    List<SecpolicyBean.MobileAccessRepairEntity> mobileAccessRepairEntities4 = PolicyAppCheckResult.getInstance().getDownloadRepair(strappPackageName);
                    if (mobileAccessRepairEntities4 == null) {
                        return;
                    }
                    SecpolicyBean.MobileAccessRepairEntity mobileAccessRepairEntity4 = mobileAccessRepairEntities4.get(0);
                    if (mobileAccessRepairEntity4 == null) {
                        return;
                    }
                    int notifycationID4 = strappPackageName.hashCode();
                    if (mDownloading.get(mobileAccessRepairEntity4.strappname) != null && mDownloading.get(mobileAccessRepairEntity4.strappname)) {
                        DialogUtil.showToast(this, getResources().getString(R.string.emm_securepolicy_download_begin) + getResources().getString(R.string.emm_securepolicy_three_points));
                        return;
                    }
                    downLoadFile(mobileAccessRepairEntity4.strappname, mobileAccessRepairEntity4.strdownloadurl, notifycationID4);


                }

                break;
            case "6"://运行应用
                // Type 6 only launches; no recheck follows from here.
                Intent launchApp6 = getApplicationContext().getPackageManager().getLaunchIntentForPackage(strappPackageName);
                if (launchApp6 != null) {
                    startActivity(launchApp6);
                }
                break;
        }

    }

    /**
     * 下载文件
     *
     * @param appname 下载的文件名
     * @param url     下载的URL
     */
    private void downLoadFile(final String appname, final String url, final int notifycationID) {
        // Starts the store download; the callbacks below run the notification, the mDownloading
        // flag, the file checks and the install.
        final Context context = getApplicationContext();
        EMMAppStoreUtil.downloadApp(context, "0", url, new DownloadCallback() {
            // 记录已刷新进度的次数
            int times = 0;
            // 记录上一次下载进度百分比
            int lastPercent = 0;

            @Override
            public void onStart() {
                // Creates the notification manager lazily. On Android 8 and later a
                // high-importance, silent channel named after the package is registered each time;
                // registering an existing channel id again is allowed by the platform.
                DialogUtil.showToast(context, getResources().getString(R.string.emm_securepolicy_download_begin) + getResources().getString(R.string.emm_securepolicy_three_points));
                if (notifyManager == null) {
                    notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                NotificationCompat.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String id = context.getPackageName();
                    NotificationChannel nc = new NotificationChannel(id, "emm", NotificationManager.IMPORTANCE_HIGH);
                    nc.setSound(null, null);
                    notifyManager.createNotificationChannel(nc);
                    builder = new NotificationCompat.Builder(context, id);
                } else {
                    builder = new NotificationCompat.Builder(context);
                }
                builder.setContentTitle("下载应用").setContentText(getResources().getString(R.string.emm_securepolicy_download_begin) + appname)//设置内容
                        .setWhen(System.currentTimeMillis())//设置系统时间
                        .setSmallIcon(R.drawable.ic_launcher)//设置小图标
                        .setLargeIcon(BitmapFactory.decodeResource(
                                getResources(), R.drawable.ic_launcher));//设置大图标
                // The notification uses a custom layout whose noti_tv text and noti_pd progress
                // bar are updated by the later callbacks.
                RemoteViews remoteViews = new RemoteViews(getPackageName(),
                        R.layout.emm_access_check_notifi);
                builder.setContent(remoteViews);//用自定义view代替默认的通知栏视图
                notification = builder.build();
                notifyManager.notify(notifycationID, notification);
                mDownloading.put(appname, true);
            }

            @Override
            public void onLoading(long current, long total) {
                mDownloading.put(appname, true);
                // For example, 300 of 1000 bytes gives 30.
                int percent = (int) (current * 100 / total);
                // Updates the notification only when percent reaches the next multiple of ten, at
                // most once per call. Calls at 0, 7, 12, 45 and 46 percent update at 0 (times
                // becomes 1), skip 7, update at 12 (times 2), 45 (times 3) and 46 (times 4).
                if (percent >= times * 10) {
                    times++;
                    notification.contentView.setTextViewText(R.id.noti_tv, "正在下载" + appname + "..." + percent + "%");
                    notification.contentView.setProgressBar(R.id.noti_pd, 100, percent, false);
                    notifyManager.notify(notifycationID, notification);
                    lastPercent = percent;
                }
            }

            @Override
            public void onError(int errorNo) {
                // Marks the name as not downloading, so a later tap on the row can retry.
                notification.contentView.setTextViewText(R.id.noti_tv, appname + getResources().getString(R.string.emm_securepolicy_download_failed));
                notifyManager.notify(notifycationID, notification);
                mDownloading.put(appname, false);
            }

            @Override
            public void onSuccess(String path) {
                notification.contentView.setProgressBar(R.id.noti_pd, 100, 100, false);
                notification.contentView.setTextViewText(R.id.noti_tv, appname + getResources().getString(R.string.emm_securepolicy_download_finish));
                notifyManager.notify(notifycationID, notification);

                EMMAccessCheckActivity mainActivity = EMMAccessCheckActivity.this;
                if (mainActivity == null) {
                    return;
                }
                // Finds app-store entries whose name equals the downloaded app name; with no match
                // nothing is installed, but the flag is still cleared at the end.
                List<App> appInfos = AppStoreDataUtil.getAppStoreLists(EMMAccessCheckActivity.this);
                if (appInfos != null && appInfos.size() > 0) {
                    for (int index = 0; index < appInfos.size(); index++) {
                        App myAppBean = appInfos.get(index);
                        // 校验appName
                        if (myAppBean.getAppname().equals(appname)) {
                            //校验文件是否存在及md5，再进行虚拟安装或外部安装
                            File file = new File(path);
                            // A missing file ends the download as failed. Its saved download
                            // status is removed and stored again, and the name is removed from
                            // mDownloading, so it can be downloaded anew.
                            if (!file.exists()) {
                                DialogUtil.showToast(context, context.getString(R.string.app_not_exists));
                                DebugLogger.log(Log.DEBUG, "EMMDownloadService AppDownloadCallback", "下载文件不存在");
                                notification.contentView.setTextViewText(R.id.noti_tv, appname + getResources().getString(R.string.emm_securepolicy_download_failed));
                                notifyManager.notify(notifycationID, notification);
                                myAppBean.setDownloadStatus(null);
                                mDownloading.remove(appname);
                                //移除保存的下载信息
                                EMMDownloadService.getAppDownloadStatusMap(context).remove(myAppBean.getAppcode());
                                EMMDownloadService.saveAppDownloadStatusMap(context);
                                return;
                            }
                            // The MD5 of the file must equal the store's filemd5; a mismatch is
                            // handled like a missing file.
                            if (!EMMSandboxUtil.getFileMD5String(file).equals(myAppBean.getFilemd5())) {
                                myAppBean.setDownloadStatus(null);
                                DialogUtil.showToast(context, context.getString(R.string.app_version_not_exists));
                                notification.contentView.setTextViewText(R.id.noti_tv, appname + getResources().getString(R.string.emm_securepolicy_download_failed));
                                notifyManager.notify(notifycationID, notification);
                                mDownloading.remove(appname);
                                //移除保存的下载信息
                                EMMDownloadService.getAppDownloadStatusMap(context).remove(myAppBean.getAppcode());
                                EMMDownloadService.saveAppDownloadStatusMap(context);
                                return;
                            }

                            // A reinforce type of "1" installs silently into the virtual space.
                            // That callback waits 1.5 s and then runs recheck on the UI thread so
                            // the new app is counted.
                            if ("1".equals(myAppBean.getIreinforcetype())) {
                                VirtualAppInstallUtil.getInstance(EMMAccessCheckActivity.this).installAppSilent(path, new EMMInstallCallback() {
                                    @Override
                                    public void onFinish(EMMInstallResult result) {
                                        Log.e("TAG", "onFinish:虚拟安装 " + appname);
                                        try {
                                            Thread.sleep(1500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                recheck();
                                            }
                                        });

                                    }
                                });

                            } else {
                                Log.e("TAG", "onSuccess: 外部安装");

                                // Other apps go to the accessibility installer, with the force
                                // flag set when iforceupdate is "1"; no recheck follows from here.
                                MyAccessibilityUtils.getInstance(EMMAccessCheckActivity.this).installApp(path, TextUtils.equals("1", myAppBean.getIforceupdate()));
                            }
                        }
                    }
                }
                // Reached only when no checks failed; clears the flag so the app can be downloaded
                // again.
                mDownloading.put(appname, false);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row holds a policy entity; its package name and type go straight to repair.
        SecpolicyBean.MobileaccessappcontrolEntity obj = (SecpolicyBean.MobileaccessappcontrolEntity) ((PolicyCheckAdapter) parent.getAdapter()).getItem(position);
        repair(obj.strpackagename, obj.itype);
    }

    /**
     * Leaves out the super call, so the back key does nothing on this page.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    /**
     * 关闭网络管理器
     */
    private void disconnect() {
        EMMWifiManagerUtil.disConnect(EMMAccessCheckActivity.this);
    }

    /**
     * Shows a "connecting" dialog, waits in the background for Wi-Fi to reach CONNECTED, and
     * closes the dialog in onPostExecute whether it connected or timed out.
     */
    public class ShowProcessTask extends AsyncTask<String, Void, Boolean> {

        private Context mContext;
        /**
         * Its own start time, separate from the activity's field, taken at construction and used
         * as the base for the 20 s timeout.
         */
        private long startTime;

        public ShowProcessTask(Context mContext) {
            this.mContext = mContext;
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPreExecute() {
            DialogUtil.getInstance()
                    .showProgressDialog(mContext,
                            getResources().getString(R.string.emm_securepolicy_connecting));
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            //轮询等待WiFi连接
            try {
                // Waits 650 ms before the first state test, giving the network time to change
                // after the online or offline request.
                Thread.sleep(650);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
            // Tests the Wi-Fi state every 500 ms. If it is still not connected 20000 ms after
            // construction, the task returns false, after about 650 ms plus 39 polls.
            while (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                if (System.currentTimeMillis() - startTime > 20000) {
                    // 超时
                    return false;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            DialogUtil.getInstance().cancelProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears and nulls the adapter before super, so results that arrive later find it null and
        // skip their list updates.
        policyCheckAdapter.clear();
        policyCheckAdapter = null;
        super.onDestroy();
    }
}
