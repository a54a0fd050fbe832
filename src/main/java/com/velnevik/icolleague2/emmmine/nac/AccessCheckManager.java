/*
 * Checks installed and running apps against the access control rules of the stored security policy
 * and reports pass or fail to a listener. start scans Wi-Fi, snapshots running processes into a
 * static list and loads the rules on a new thread. checkAppStatus then matches each rule against
 * the installed app list and that snapshot, recording hits in the PolicyAppCheckResult singleton,
 * which it clears first. Results arrive on that background thread: showToView is called for each
 * violation, and onCompleted is called once with 0 for pass or 1 for fail plus the collected
 * notice texts.
 */
package com.velnevik.icolleague2.emmmine.nac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.entity.AppInfoList;
import com.lanretia.base.util.AppNameUtil;
import com.lanretia.base.util.EMMActivityManagerUtil;
import com.lanretia.base.util.TimeUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.mdm.entity.InstallApp;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.EMMSystemType;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.net.EMMWifiManager;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.emmmine.activity.EMMAccessCheckActivity;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用访问控制检测
 */
public class AccessCheckManager {

    public static String POLICYTYPE_ACCESSCHECK = "910";
    /**
     * Shared default listener: showToView and onError ignore their input. onCompleted either opens
     * the check activity or shows pending notices and re-checks the local policy.
     */
    public static OnCheckPolicyListener onCheckPolicyListener = new OnCheckPolicyListener() {

        @Override
        public void showToView(SecpolicyBean.MobileaccessappcontrolEntity entity) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onCompleted(final Context context, int type, List<String> list) {
            // type 1 means at least one rule failed; any other value, including 0, counts as a
            // pass.
            boolean isPass = true;
            if (type == 1) {
                isPass = false;
            }
            if (!isPass) {
                Intent intent = new Intent(context, EMMAccessCheckActivity.class);
                intent.putExtra(EMMAccessCheckActivity.CHECK, false);
                // NEW_TASK lets this start from a non-Activity context, such as the one start
                // passes from its background thread.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                if (list != null && !list.isEmpty()) {
                    for (String tip: list) {
                        stringBuilder.append(tip);
                        stringBuilder.append(" , ");
                    }
                    // Drops the comma and one space of the last separator. ["A","B"] builds "A , B
                    // , " and yields "A , B ", while a list of only empty strings, [""], yields "
                    // ", which the trimmed test below rejects.
                    final String tip = stringBuilder.substring(0, stringBuilder.length()-2);
                    Log.i("AccessCheckManager", "tip:" + tip + ",stringBuilder:" + stringBuilder.toString());
                    if(!tip.trim().isEmpty()) {
                        // Callbacks run on the check thread, so the dialog is posted to the top
                        // activity's UI thread. When there is no live activity it falls back to
                        // the given context and only prints any exception.
                        final Activity activity = EMMActivityManagerUtil.getInstance().getTopActivity();
                        if(activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EMMDialog.showDialog(activity, tip, true);
                                }
                            });
                        } else {
                            try {
                                EMMDialog.showDialog(context, tip, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Runs only on a pass, including when no access rules exist, since start then
                // reports 0 with a null list.
                EMMPolicyUtil.getInstance(context.getApplicationContext()).checkLocalPolicy(true);
            }
        }
    };

    private Context context;
    List<SecpolicyBean.MobileaccessappcontrolEntity> mobileaccessappcontrolList;
    /**
     * Result of the latest checkAppStatus run: reset to true at its start and cleared by any
     * violation.
     */
    boolean isPass = true;
    boolean isCheck = false;//是否正在检测
    OnCheckPolicyListener callback;


    public AccessCheckManager(Context context, OnCheckPolicyListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Static, so it is shared by every instance and replaced on each start. checkAppStatus reads
     * the last snapshot, and a null value skips the forbid-run scan and the running part of
     * must-run.
     */
    static List<ProgressUtil.Process> runningProcesses ; //运行的进程包列表

    /**
     * Does its work on a new thread on each call and returns at once, so no result is available
     * when it returns.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取运行中的应用
                runningProcesses = ProgressUtil.getRunningApps();
                //检测wifi是否在所设置安全策略之内
                EMMWifiManager wifiManager = EMMWifiManager.getInstance(context);
                wifiManager.startScan();
                wifiManager.isConnectInnerWifi();
                //开始应用管控
                SecpolicyBean.SecpolicylistEntity entity = EMMPolicyDataUtil.getPolicy(context, PolicyType.ACCESS_CHECK.getValue());
                // A missing stored access policy, or one without app rules, counts as a pass and
                // never reaches checkAppStatus.
                if(entity == null || entity.mobileaccessappcontrol == null) {
                    callback.onCompleted(context, 0, null);
                    return;
                }
                // Kept in a field so that checkAppStatus, which is public, can be run again on the
                // same rules.
                mobileaccessappcontrolList = entity.mobileaccessappcontrol;
                checkAppStatus();
            }
        }).start();
    }


    /**
     * 限制的app状态和企业策略
     *
     */
    public void checkAppStatus() {
        // Returns without any callback when start has not loaded rules, so calling this first
        // yields no result.
        if (mobileaccessappcontrolList == null) {
            return;
        }
        isPass = true; // 检测结果
        isCheck = true;
        List<String> tips = new ArrayList<>();
        // Normalized copy of the MDM install list; apps with an empty name are left out.
        final List<CheckAppEntity> installedPackages = new ArrayList<>();
        try {
            List<InstallApp> appLists = MDMUtils.getInstallAppLists(context);
            if(appLists != null && !appLists.isEmpty()) {
                for (int i = 0; i < appLists.size(); i++) {
                    CheckAppEntity checkAppEntity = new CheckAppEntity();
                    InstallApp installApp = appLists.get(i);
                    if(!TextUtils.isEmpty(installApp.getAppname())) {
                        // Marker text in the name or package is stripped and sets the va flag.
                        // Later matching compares bare names, while the must-install check can
                        // still tell the two copies apart.
                        if(installApp.getAppname().contains("(虚拟空间)")) {
                            checkAppEntity.setAppName(installApp.getAppname().replace("(虚拟空间)", ""));
                            checkAppEntity.setVa(true);
                        } else {
                            checkAppEntity.setAppName(installApp.getAppname());
                        }
                        if(installApp.getPackagename().contains("(vp)")) {
                            checkAppEntity.setPackageName(installApp.getPackagename().replace("(vp)", ""));
                            checkAppEntity.setVa(true);
                        } else {
                            checkAppEntity.setPackageName(installApp.getPackagename());
                        }
                        installedPackages.add(checkAppEntity);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing is only logged, and the checks go on with whatever entries
            // were collected before it.
            DebugLogger.log(3, "AccessCheckManager",  "checkAppStatus", e);
        }
        //清空上一次保存的结果
        clearLastResult();

        // Rules are checked in list order and each one is checked. A violation does not stop the
        // loop, so one run can report several.
        for (SecpolicyBean.MobileaccessappcontrolEntity entity : mobileaccessappcontrolList) {
            // 设备类型无法解析时仍然检测该策略
            try {
                int idevicetype = Integer.valueOf(entity.idevicetype);
                if(idevicetype != EMMSystemType.ANDROID_PHONE.getValue() && idevicetype != EMMSystemType.ANDROID_PAD.getValue() && idevicetype != EMMSystemType.ALL.getValue()) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String packageName = entity.strpackagename;
            final String appName = entity.strappname;

            // A status-2 rule whose effect time is still in the future is not enforced yet; only
            // its alarm message is collected for onCompleted to show.
            if ("2".equals(entity.istatus) && !TextUtils.isEmpty(entity.dteffecttime)) {
                Date date = TimeUtil.getYearTime(entity.dteffecttime);
                long time = date.getTime();
                if (System.currentTimeMillis() < time) {
                    tips.add(entity.stralarmpopmsg);
                    continue;
                }
            }
            // Maps itype to an internal case: "1" is forbid install (0), "2" forbid run (1), "3"
            // and "5" must install (3 and 2, handled alike), "4" must run (4). Any other value
            // leaves -1 and the rule is skipped.
            int type = -1;
            switch (entity.itype) {
                case "1":
                    type = 0;
                    break;
                case "2":
                    type = 1;
                    break;
                case "3":
                    type = 3;
                    break;
                case "4":
                    type = 4;
                    break;
                case "5":
                    type = 2;
                    break;
            }
            switch (type) {
                case 0: //禁止安装
                    for(CheckAppEntity entity1: installedPackages) {
                        // imatchmodel "0" matches by app name and any other value by package name.
                        // Both use contains, so a rule name "Mail" also hits an installed
                        // "MyMail".
                        if ("0".equals(entity.imatchmodel)) {
                            if(entity1.getAppName().contains(appName)) {
                                // Writes the found package into the rule, so the recorded result
                                // carries a real package name in name mode; the local packageName
                                // read earlier keeps the policy value.
                                entity.strpackagename =  entity1.getPackageName();
                                PolicyAppCheckResult.getInstance().addForbiddenInstanlled(entity);
                                isPass = false;
                                callback.showToView(entity);
                                // Stops at the first installed match, so each rule is recorded at
                                // most once here.
                                break;
                            }
                        } else {
                            if(entity1.getPackageName().contains(packageName)) {
                                PolicyAppCheckResult.getInstance().addForbiddenInstanlled(entity);
                                isPass = false;
                                callback.showToView(entity);
                                break;
                            }
                        }
                    }
                    break;
                case 1: //禁止运行
                    if (runningProcesses == null) {
                        break;
                    }
                    // Unlike the install checks this needs exact equality, and it does not break,
                    // so each matching process records the rule and calls showToView again.
                    for (ProgressUtil.Process process : runningProcesses) {
                        String pk = process.getPackageName();//包名
                        String app = null;
                        //获取应用的名字
                        try {
                            // If the package cannot be found the label stays null, so this process
                            // can never match in name mode.
                            PackageInfo packageInfo = process.getPackageInfo(context, PackageManager.GET_UNINSTALLED_PACKAGES);
                            app = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if ("0".equals(entity.imatchmodel)) {
                            if(app != null && app.equals(appName)){
                                entity.strpackagename =  process.getPackageName();
                                isPass = false;
                                PolicyAppCheckResult.getInstance().addForbiddentRunning(entity);
                                callback.showToView(entity);
                            }
                        } else {
                            if (pk != null && pk.equals(packageName)) {
                                isPass = false;
                                PolicyAppCheckResult.getInstance().addForbiddentRunning(entity);
                                callback.showToView(entity);
                            }
                        }
                    }
                    break;

                case 2:
                case 3: //必须安装
                    boolean matched = false;
                    for (CheckAppEntity entity1 : installedPackages) {
                        // The AppNameUtil type decides which copy counts. Type "0" requires a
                        // normal copy; any other type, including the "-1" used when no info is
                        // found, requires a va copy.
                        AppInfoList.AppInfo app = AppNameUtil.getAppInfoByPkgName(context,entity1.getPackageName());
                        String appType = "-1";
                        if(app != null) {
                            appType = app.getType();
                        }
                        if ("0".equals(entity.imatchmodel)) {
                            if(appType.equals("0")) {
                                if(!entity1.isVa() && entity1.getAppName().contains(appName)) {
                                    matched = true;
                                }
                            } else {
                                if(entity1.isVa() && entity1.getAppName().contains(appName)) {
                                    matched = true;
                                }
                            }
                        } else {
                            if(appType.equals("0")) {
                                if(!entity1.isVa() && entity1.getPackageName().contains(packageName)) {
                                    matched = true;
                                }
                            } else {
                                if(entity1.isVa() && entity1.getPackageName().contains(packageName)) {
                                    matched = true;
                                }
                            }
                        }
                    }
                    // For a missing app, the rule is recorded, its repair downloads are saved
                    // under the rule's package name, and the check fails.
                    if (!matched) {
                        PolicyAppCheckResult.getInstance().addMustInstanlled(entity);
                        List<SecpolicyBean.MobileAccessRepairEntity> mobileaccessrepair = entity.mobileaccessrepair;
                        PolicyAppCheckResult.getInstance().savaDownloadRepair(packageName, mobileaccessrepair);
                        callback.showToView(entity);
                        isPass = false;
                    }
                    break;

                case 4://必须运行
                    // 未安装时记录并保存修复下载信息
                    boolean installed = false;
                    // Install presence here ignores the va flag; either copy counts.
                    for (CheckAppEntity entity1 : installedPackages) {
                        if ("0".equals(entity.imatchmodel)
                                ? entity1.getAppName().contains(appName)
                                : entity1.getPackageName().contains(packageName)) {
                            installed = true;
                            break;
                        }
                    }
                    // A missing app records the rule and its repair info but does not by itself
                    // fail the check; only the running test below can.
                    if (!installed) {
                        PolicyAppCheckResult.getInstance().addMustInstanlled(entity);
                        List<SecpolicyBean.MobileAccessRepairEntity> mobileaccessrepair = entity.mobileaccessrepair;
                        String repairPackageName = packageName;
                        // In name mode with repair entries, the first entry's package name becomes
                        // the download key instead of the rule's.
                        if ("0".equals(entity.imatchmodel) && mobileaccessrepair != null && !mobileaccessrepair.isEmpty()) {
                            repairPackageName = mobileaccessrepair.get(0).strpackagename;
                        }
                        PolicyAppCheckResult.getInstance().savaDownloadRepair(repairPackageName, mobileaccessrepair);
                    }
                    // Stops at the first running match; in name mode the matched package is
                    // written back into the rule, as in forbid install.
                    boolean doRunning = false;
                    String pk = null;
                    if (runningProcesses != null) {
                        for (ProgressUtil.Process process : runningProcesses) {
                            String app = null;
                            pk = process.getPackageName();//包名
                            //获取应用的名字
                            try {
                                PackageInfo packageInfo = process.getPackageInfo(context, PackageManager.GET_UNINSTALLED_PACKAGES);
                                app = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            if ("0".equals(entity.imatchmodel)) {
                                if(app != null && app.equals(appName)){
                                    doRunning = true;
                                    entity.strpackagename =  process.getPackageName();
                                    break;
                                }
                            } else {
                                if (pk.equals(packageName)) {
                                    doRunning = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Must-run is enforced only below Android O, and only when the process list is
                    // null or has more than two entries. Otherwise the result so far stands.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && (runningProcesses == null || runningProcesses.size() > 2)) {
                        // Example: on Android 7 with a snapshot of five processes and no match,
                        // the rule is recorded and the check fails. On Android 8 or later, or with
                        // two processes, it cannot fail.
                        if (!doRunning) {
                            isPass = false;
                            PolicyAppCheckResult.getInstance().addMustRunning(context, entity);
                            callback.showToView(entity);
                        }
                    }
                    break;
            }
        }

        // isCheck drops back to false before the listener runs, so code in onCompleted sees no
        // check in progress.
        isCheck = false;

        // Notices collected from not-yet-effective rules go out on both outcomes.
        if (isPass) {
            callback.onCompleted(context, 0, tips);
        } else {
            callback.onCompleted(context, 1, tips);

        }
    }

    private void clearLastResult() {
        PolicyAppCheckResult.getInstance().clear();
    }

    /**
     * Builds the list straight from PackageManager, including uninstalled packages whose data is
     * retained, and uses their labels as names. Unlike checkAppStatus it sets no va flag and
     * strips no markers.
     */
    public static List<CheckAppEntity> getInstalledPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> storedApps = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<CheckAppEntity> packageInfoList = new ArrayList<>();
        for (PackageInfo pi : storedApps) {
            CheckAppEntity appInfo = new CheckAppEntity();
            appInfo.setAppName(pi.applicationInfo.loadLabel(packageManager).toString());
            appInfo.setPackageName(pi.packageName);
            packageInfoList.add(appInfo);
        }
        return packageInfoList;
    }

}
