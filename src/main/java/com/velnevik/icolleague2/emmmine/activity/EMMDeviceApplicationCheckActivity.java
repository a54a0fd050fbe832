/*
 * Lists installed apps that the stored secure-check policy flags, plus app-store apps that fail a
 * signature check, in one ListView with section headers. initData fills blackList from policy
 * entries with itype "3" and whiteList from entries with itype "4". Both keep only entries with
 * the Android mask whose package is installed. tamperList takes installed app-store apps of
 * publish type "1" whose signature validation returns false. setData joins the groups into mylist,
 * putting a header row before each non-empty group. A package add/remove receiver, registered in
 * onCreate and unregistered in onDestroy, reruns this whole pipeline.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.SecureCheckUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.secure.policy.util.FormatPolicyInfo;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMDeviceAdapter;
import com.velnevik.icolleague2.emmmine.bean.AppSafeConnect;

import java.util.ArrayList;
import java.util.List;

/***
 *
 * 终端应用检查
 *
 */
public class EMMDeviceApplicationCheckActivity extends BaseActivity {

    private static final String TAG = "EMMDeviceApplicationCheckActivity";
    /**
     * Flat row list given to the adapter, with header and app rows interleaved; it is cleared and
     * refilled in place, so the adapter built once keeps seeing current contents.
     */
    private List<AppSafeConnect> mylist = new ArrayList<>();
    /**
     * Holds only the header rows, which are the same instances inserted into mylist; it is passed
     * to the adapter together with mylist.
     */
    private List<AppSafeConnect> splitList = new ArrayList<>();
    private List<AppSafeConnect> blackList = new ArrayList<>();
    private List<AppSafeConnect> whiteList = new ArrayList<>();
    private List<AppSafeConnect> tamperList = new ArrayList<>();
    private EMMDeviceAdapter adapter;
    private ListView mList;
    private LinearLayout mNoApps;
    private AppInstallOrUninstallReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_device_application_check);
        showBackButton();
        registerMyBroadcastReceiver();
        initView();
        initData();
    }

    private void registerMyBroadcastReceiver() {
        //1.监听应用安装
        //2.监听应用卸载
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match neither action.
        filter.addDataScheme("package");
        mReceiver = new AppInstallOrUninstallReceiver();
        this.registerReceiver(mReceiver, filter);
    }

    private void initView() {
        mNoApps = (LinearLayout) findViewById(R.id.emm_safety_no_apps);
        mList = (ListView) findViewById(R.id.emm_device_lv_lsitview);
        setTitle(getResources().getString(R.string.emm_secure_device_app_check));
    }

    private void initData() {

        // Order matters: getTamperingList logs the sizes of all three lists, so the black and
        // white lists must be filled first.
        getBlackAndWhiteList();
        getTamperingList();

        setData();
        setMyAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        this.unregisterReceiver(mReceiver);
    }

    private void getBlackAndWhiteList() {
        String type = PolicyType.SECURE_CHECK.getValue();
        SecpolicyBean.SecpolicylistEntity policy = EMMPolicyDataUtil.getPolicy(getApplicationContext(), type);
        blackList.clear();
        whiteList.clear();
        // With no stored secure-check policy, both lists stay empty after the clears above.
        if (policy != null) {
            List<SecpolicyBean.SecpolicylistEntity.MobilecheckapplistEntity> mobilecheckapplist = policy.mobilecheckapplist;
            for (SecpolicyBean.SecpolicylistEntity.MobilecheckapplistEntity mobilecheckapplistEntity : mobilecheckapplist) {
                // Type "4" marks a white-list entry and type "3" a black-list entry; either one
                // also needs the Android bit in idevicetype. For example, itype "3" for an
                // installed package gives a black-list row with its app name, its package name and
                // an empty URL.
                if (mobilecheckapplistEntity.itype.equals("4")
                        && FormatPolicyInfo.isHasAndroidMask(mobilecheckapplistEntity.idevicetype) //白名单
                        ) {
                    if (PackageUtil.isInstalled(this, mobilecheckapplistEntity.strpackagename)) {
                        AppSafeConnect appSafeConnect = new AppSafeConnect();
                        appSafeConnect.setItem(mobilecheckapplistEntity.strappname);
                        appSafeConnect.setAppcode(mobilecheckapplistEntity.strpackagename);
                        appSafeConnect.setAppurl("");
                        whiteList.add(appSafeConnect);
                    }
                } else if (mobilecheckapplistEntity.itype.equals("3")
                        && FormatPolicyInfo.isHasAndroidMask(mobilecheckapplistEntity.idevicetype)
                        ) {
                    if (PackageUtil.isInstalled(this, mobilecheckapplistEntity.strpackagename)) {
                        AppSafeConnect appSafeConnect = new AppSafeConnect();
                        appSafeConnect.setItem(mobilecheckapplistEntity.strappname);
                        appSafeConnect.setAppcode(mobilecheckapplistEntity.strpackagename);
                        appSafeConnect.setAppurl("");
                        blackList.add(appSafeConnect);
                    }
                }

            }
        }
    }

    private void getTamperingList() {
        Context context = getApplicationContext();
        List<App> appStoreLists = AppStoreDataUtil.getAppStoreLists(context);
        tamperList.clear();
        // A null or empty app-store list adds no tamper rows.
        if (appStoreLists != null && !appStoreLists.isEmpty()) {
            for (App app : appStoreLists) {
                // Only apps of publish type "1" that are installed are checked; a false result
                // from validateAppSignature for the package and its strappidentity lists the app,
                // with its icon URL.
                if (app.getPublishtype().equals("1") && PackageUtil.isInstalled(this, app.getAppcode())) {
                    boolean b = SecureCheckUtil.validateAppSignature(this, app.getAppcode(), app.getStrappidentity());
                    if (!b) {
                        AppSafeConnect appSafeConnect = new AppSafeConnect();
                        appSafeConnect.setItem(app.getAppname());
                        appSafeConnect.setAppcode(app.getAppcode());
                        appSafeConnect.setAppurl(app.getIcourl());
                        tamperList.add(appSafeConnect);
                    }
                }
            }

        }

        DebugLogger.log(1, TAG, "blackList=" + blackList.size() + "  whiteList=" + whiteList.size() + "  tamperList=" + tamperList.size());
    }

    //组合list
    private void setData() {
        mylist.clear();
        splitList.clear();
        // The groups are added in a fixed order: black, white, tamper. For example, 2 black, 0
        // white and 1 tamper give mylist = [black header, b1, b2, tamper header, t1] and splitList
        // = [black header, tamper header].
        if (blackList != null && !blackList.isEmpty()) {
            AppSafeConnect appSafeConnect = new AppSafeConnect();
            appSafeConnect.setItem(getString(R.string.emm_secure_equip_check_black_menu));
            appSafeConnect.setAppcode("");
            splitList.add(appSafeConnect);
            mylist.add(appSafeConnect);
            mylist.addAll(blackList);
        }
        if (whiteList != null && !whiteList.isEmpty()) {
            AppSafeConnect appSafeConnect = new AppSafeConnect();
            appSafeConnect.setItem(getString(R.string.emm_secure_equip_check_white_menu));
            appSafeConnect.setAppcode("");
            splitList.add(appSafeConnect);
            mylist.add(appSafeConnect);
            mylist.addAll(whiteList);

        }
        if (tamperList != null && !tamperList.isEmpty()) {
            AppSafeConnect appSafeConnect = new AppSafeConnect();
            appSafeConnect.setItem(getString(R.string.emm_secure_equip_check_autograph));
            appSafeConnect.setAppcode("");
            splitList.add(appSafeConnect);
            mylist.add(appSafeConnect);
            mylist.addAll(tamperList);

        }
    }


    private void setMyAdapter() {

        // The adapter is created only on the first call; later refreshes depend on the receiver
        // calling notifyDataSetChanged on the same list objects.
        if (adapter == null) {
            adapter = new EMMDeviceAdapter(this, mylist, splitList);
            mList.setAdapter(adapter);
        }

        // A header is added only with a non-empty group, so both lists are empty exactly when all
        // three groups are empty; that case swaps the list for the no-apps view.
        if (mylist.size() == 0 && splitList.size() == 0) {
            mList.setVisibility(View.GONE);
            mNoApps.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mNoApps.setVisibility(View.GONE);
        }
    }

    public static void launch(Context context, String title) {
        Intent intent = new Intent(context, EMMDeviceApplicationCheckActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    //监听应用安装卸载
    public class AppInstallOrUninstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) || intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // initData clears and refills the lists in place and resets visibility; the notify
                // then redraws the rows that already exist.
                initData();
                adapter.notifyDataSetChanged();
            }
        }

    }
}
