/*
 * Provides static helpers that connect to an access point by BSSID on a shared thread pool,
 * refresh the Wi-Fi policy from the server, read the current SSID, and report whether a Wi-Fi
 * network is connected. updateWifiConfig saves the new policy list and has EMMWifiManager rebuild
 * its SSID maps. It then drops a current connection that falls outside the office list or inside
 * the repair list, showing at most one dialog at a time under the key wifi_not_within_key.
 */
package com.lanretia.secure.policy.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLogoutDialogUtil;
import com.lanretia.base.util.EMMResourcesUtil;
import com.lanretia.https.callback.EMMResponseCallback;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.tools.EMMRequest;
import com.lanretia.tools.entity.EMMWifiInfo;
import com.lanretia.tools.response.WifiInfoResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WifiUtil {

    /**
     * Pool rules: up to 10 core threads, then up to 10 queued tasks, then extra threads up to 100,
     * with idle extras ending after 1 second. Example: 25 tasks at once run 10 on core threads,
     * queue 10 and start 5 more. A 111th concurrent task is rejected by the default policy.
     */
    private static final int CORE_POOL_SIZE = 10;
    private static final int MAXIMUM_POOL_SIZE = 100;
    private static final int KEEP_ALIVE = 1;
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<>(CORE_POOL_SIZE);
    private static final ThreadPoolExecutor threadPoolExecutorsExecutor =
            new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                    TimeUnit.SECONDS, sWorkQueue);


    /**
     * wifi 连接
     *
     * @param context  上下文
     * @param BSSID    01:45:64:98:14 mac地址 ssid是 唯一的 bssid是固定的
     * @param ident    高级认证进行使用
     * @param Password 密码
     * @param callback
     */
    public static void connectWifi(Context context, String BSSID, String ident,
            String Password, EMMWiFiConnectCallback callback) {

        // BSSID and callback go to the task's constructor, while ident and Password are passed as
        // execution arguments.
        ConnectWifiTask connectWifiTask = new ConnectWifiTask(context, BSSID, callback);
        // Before HONEYCOMB, execute is used instead of the shared pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            connectWifiTask.executeOnExecutor(threadPoolExecutorsExecutor, ident, Password);
        } else {
            connectWifiTask.execute(ident, Password);
        }
    }

    public static void updateWifiConfig(final Context context,
            final ResponseCallback callback) {
        EMMRequest.requestWifiConfig(context, new EMMResponseCallback<WifiInfoResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(WifiInfoResponse response) {
                // The list is stored before EMMWifiManager rebuilds its maps, because init reads
                // the stored list.
                EMMWifiDataUtil.getInstance(context).saveWifiInfoList(
                        response.getWifiConfigInfo());
                EMMWifiManager.getInstance(context).init();
                // The SSID comes back without quotes, matching the plain SSIDs in the policy list.
                // It is empty when Wi-Fi is off, which skips the check.
                String currentWifi = WifiUtil.getCurrentSSID(context);
                //当前wifi不在允许范围内时断开并弹窗提示
                if (!currentWifi.isEmpty() && WifiUtil.isWifiActive(context) && response != null && response.getWifiConfigInfo() != null && !response.getWifiConfigInfo().isEmpty()) {
                    List<String> officeSsId = null;
                    List<String> repairSsId = null;
                    // Type 1 counts as office and every other type counts as repair, mirroring
                    // init.
                    for (EMMWifiInfo wifiInfo : response.getWifiConfigInfo()) {
                        if ("1".equals(wifiInfo.getItype())) {
                            if (officeSsId == null) {
                                officeSsId = new ArrayList<>();
                            }
                            officeSsId.add(wifiInfo.getStrssid());
                        } else {
                            if (repairSsId == null) {
                                repairSsId = new ArrayList<>();
                            }
                            repairSsId.add(wifiInfo.getStrssid());
                        }
                    }
                    boolean disconnect = false;
                    // Example: with office {A, B} and repair {C}, a current network of C or D
                    // disconnects, while A stays. With no office entries at all, only a repair
                    // match disconnects.
                    if (officeSsId != null && !officeSsId.contains(currentWifi)) {
                        //wifi不是安全的wifi disconnect为true
                        disconnect = true;
                    }
                    if (repairSsId != null && repairSsId.contains(currentWifi)) {
                        //wifi是修复区的wifi disconnect为true
                        disconnect = true;
                    }
                    if (disconnect) {
                        EMMWifiManager.getInstance(context).disConnect();
                        if (EMMInitSettingUtil.getInstance().getInitSettings()
                                .getIEMMUIAction() != null) {
                            // A dialog is shown only when none is registered under the key or the
                            // registered one is not showing. It is registered afterwards so that
                            // later refreshes do not stack dialogs.
                            Dialog showDialog = null;
                            //弹窗提示，已显示时不重复弹出
                            if (EMMLogoutDialogUtil.getInstance()
                                    .getDialog("wifi_not_within_key") == null
                                    || !EMMLogoutDialogUtil.getInstance().getDialog(
                                    "wifi_not_within_key").isShowing()) {
                                showDialog = EMMInitSettingUtil.getInstance().getInitSettings()
                                        .getIEMMUIAction().showDialog(
                                                context.getApplicationContext(),
                                                EMMResourcesUtil.getString(context,
                                                        "emm_securepolicy_current_wifis") + currentWifi
                                                        + EMMResourcesUtil.getString(context,
                                                        "emm_securepolicy_not_within_the_allowable_range"),
                                                new android.content.DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // Dismissing also unregisters the key, so the next
                                                        // out-of-range connection can show a new dialog.
                                                        dialog.dismiss();
                                                        EMMLogoutDialogUtil.getInstance()
                                                                .removeDialog(
                                                                        "wifi_not_within_key");
                                                    }
                                                }, true);
                                EMMLogoutDialogUtil.getInstance()
                                        .addDialog("wifi_not_within_key", showDialog);
                            }
                        }
                    }
                }
                // The callback is called only on success, with null, whether or not a disconnect
                // happened. onFailure and onError do nothing, so a failed request leaves the
                // callback without a reply.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {

            }

            @Override
            public void onError(int errorCode, String error) {

            }
        });
    }

    /**
     * 获取当前连接的wifi 的 ssid
     */
    public static String getCurrentSSID(Context context) {

        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            return "";
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        // replaceAll treats the quote as a regex, which matches it literally, so every double
        // quote is removed.
        return wifiInfo.getSSID().replaceAll("\"", "");
    }

    /**
     * 判断wifi 是否活动
     *
     * @param context
     * @return 活动时为true。
     */
    public static boolean isWifiActive(Context context) {
        Context applicationContext = context.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Returns true only when some network whose type name is exactly WIFI reports that it
            // is connected.
            NetworkInfo[] netWorkInfo = connectivity.getAllNetworkInfo();// 获取所有网络连接的信息
            if (netWorkInfo != null) {// 判断信息是否为空
                for (int i = 0; i < netWorkInfo.length; i++) { // 遍历判断是否存在已连接的wifi网络
                    if (netWorkInfo[i].getTypeName().equals("WIFI")
                            && netWorkInfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


}
