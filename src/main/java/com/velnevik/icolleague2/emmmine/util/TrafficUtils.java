/*
 * Collects per-app traffic figures and formats byte counts for display. getTrafficInfo walks every
 * installed package that requests INTERNET and splits its total traffic into a stored wifi figure
 * and a derived mobile figure. It also appends both numbers to a static list that getBytes
 * exposes. getShowData turns a byte count into a B/KB/MB/GB string, and isWifi reports whether the
 * active network is wifi.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.velnevik.icolleague2.emmmine.bean.AppStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量的util
 *
 */
public class TrafficUtils {

    /**
     * Shared across calls. Each getTrafficInfo run appends mobile then wifi for each matched app
     * without clearing earlier entries, so pairs line up with appList order only after the first
     * run.
     */
    private static List<Long> bytes = new ArrayList<Long>();

    /**
     * @param context
     * @return
     * @count 读取所有使用了网络的应用的mobile流量和wifi流量
     */
    public static ArrayList<AppStatistics> getTrafficInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wifiData", Context.MODE_MULTI_PROCESS);

        long mobileSize = 0;
        long wifiSize = 0;

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        ArrayList<AppStatistics> appList = new ArrayList<>();
        for (PackageInfo info : list) {//继续一个个找应用了
            String[] str = info.requestedPermissions;
            if (str != null) {
                for (String str2 : str) {
                    if ("android.permission.INTERNET".equals(str2)) {
                        AppStatistics appStatistics = new AppStatistics();
                        appStatistics.setAppLogo(info.applicationInfo.loadIcon(pm));
                        appStatistics.setAppName(info.applicationInfo.loadLabel(pm).toString());
                        int uid = info.applicationInfo.uid;
                        // Wifi bytes come from the wifiData preferences under the package name
                        // followed by "0", defaulting to 0. Mobile bytes are the UID's total
                        // received plus sent minus that wifi value, so they go negative if the
                        // stored wifi value is larger.
                        wifiSize = sp.getLong(info.packageName + "0", 0);
                        //当前应用使用的mobile流量
                        mobileSize = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid) - wifiSize;
                        appStatistics.setMobileData(mobileSize);
                        appStatistics.setWifiData(wifiSize);
                        bytes.add(mobileSize);
                        bytes.add(wifiSize);
                        appList.add(appStatistics);
                    }
                }
            }
        }
        return appList;
    }

    /**
     * @return
     * @count 获取流量信息的list
     */
    public static List<Long> getBytes() {
        return bytes;
    }

    /**
     * @param data
     * @return
     * @count 根据流量byte的大小计算出要显示的数值
     */
    public static String getShowData(long data) {
        long result = 0;
        // Integer division truncates at each unit step. For example, 1536 gives 1536/1024 = 1 and
        // returns "1KB".
        if (data < 1024) {
            return String.valueOf(data) + "B";
        }
        result = data / 1024;
        if (result < 1024) {
            return String.valueOf(result) + "KB";
        }
        long kb = result;
        result = result / 1024;
        if (result < 1024) {
            // MB shows two decimals computed from the KB value. For example, 1572864 bytes is 1536
            // KB, and 1536*100/1024 = 150, shown as "1.50MB". The padding turns a remainder of 5
            // into "05".
            long mb = kb * 100 / 1024;
            return String.valueOf(mb / 100) + "." + (mb % 100 < 10 ? "0" : "") + String.valueOf(mb % 100) + "MB";
        }
        // GB scales the already truncated MB value. For example, 2684354560 bytes is 2560 MB, and
        // 2560*100/1024 = 250, shown as "2.50GB".
        result = (result * 100) / 1024;
        return String.valueOf(result / 100) + "." + (result % 100 < 10 ? "0" : "") + String.valueOf(result % 100) + "GB";
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
}
