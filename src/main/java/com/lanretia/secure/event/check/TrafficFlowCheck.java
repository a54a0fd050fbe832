/*
 * Raises traffic alarms for three scopes, each switched on when its field equals "2": total
 * cellular, Wi-Fi, and each non-system app. Each scope keeps a MobileEventFlow baseline (byte
 * count, timestamp, alarm flag) through EMMSecureEventDataUtil. Each later call compares the
 * growth since that baseline, in MB, with the configured threshold. Scopes run in the order
 * cellular, Wi-Fi, per-app. A cellular or Wi-Fi alarm returns false at once, so later scopes are
 * skipped on that call. Unlike the other checks, this one does not use the event-state map.
 */
package com.lanretia.secure.event.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.lanretia.secure.event.EMMSecureEventUtil;
import com.lanretia.secure.event.entity.MobileEventEntity;
import com.lanretia.secure.event.entity.MobileEventFlow;
import com.lanretia.secure.event.util.EMMSecureEventDataUtil;
import com.lanretia.secure.event.util.EMMTrafficMonitorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficFlowCheck extends BaseEventCheck {

    private final static String tag = TrafficFlowCheck.class.getSimpleName();

    public TrafficFlowCheck(Context context, MobileEventEntity eventEntity) {
        super(context, eventEntity);
    }

    @Override
    public boolean check() {
        return checkTraffic();
    }

    public boolean checkTraffic() {
        long rx = EMMTrafficMonitorUtil.getMobileRxBytes();
        long tx = EMMTrafficMonitorUtil.getMobileTxBytes();
        long cellularTotal = rx + tx;
        // Wi-Fi traffic is derived as device total minus cellular, e.g. 5000 MB total and 1200 MB
        // cellular give 3800 MB Wi-Fi.
        long wifiTotal = EMMTrafficMonitorUtil.getTotalRxBytes() + EMMTrafficMonitorUtil.getTotalTxBytes() - cellularTotal;

        if ("2".equals(entity.getiCellularThreshold())) {
            //蜂窝开关开启
            MobileEventFlow cellularFlow = EMMSecureEventDataUtil.getCellularFlow(context);
            // On the first run the current total becomes the baseline, and no comparison is made
            // on this call.
            if (cellularFlow == null) {
                cellularFlow = new MobileEventFlow();
                cellularFlow.setFlow(cellularTotal);
                EMMSecureEventDataUtil.saveCellularFlow(context, cellularFlow);

            } else {
                // Compares only when the stored timestamp is not today. Without an alarm or reboot
                // neither baseline nor timestamp moves, so usage accumulates. E.g. baseline 1000 MB, now
                // 1600 MB, threshold 500 gives a delta of 600 and an alarm.
                if (cellularTotal < cellularFlow.getFlow()) {
                    // Counters restarted from zero after a reboot.
                    cellularFlow.setFlow(0L);
                    EMMSecureEventDataUtil.saveCellularFlow(context, cellularFlow);
                }
                if (!DateUtils.isToday(cellularFlow.getTimestamp())) {
                    //隔夜
                    long delta = EMMTrafficMonitorUtil.getMB(cellularTotal - cellularFlow.getFlow());
                    // The comparison is strict, so a 500 MB delta against a threshold of 500 does
                    // not alarm.
                    if (delta > Long.valueOf(entity.getiCellularThresholdValue())) {
                        // With an empty alarm text nothing is uploaded and the baseline stays put,
                        // so the next call compares against the same baseline again.
                        if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                            String msg = buildMessage(context, entity.getStralarminfo(), entity);
                            EMMSecureEventUtil.getInstance(context).uploadAlarmInfo(entity.getUideventid(), entity.getIalarmlevel(),
                                    entity.getIeventtype(), entity.getIeventactiontype(), msg);

                            // Moving the timestamp to now suppresses further cellular alarms until
                            // the date changes. Moving the baseline to the current total restarts
                            // the count.
                            cellularFlow.setTimestamp(System.currentTimeMillis());
                            cellularFlow.setFlow(cellularTotal);
                            cellularFlow.setAlarm(true);
                            EMMSecureEventDataUtil.saveCellularFlow(context, cellularFlow);
                            return false;
                        }
                    }
                }
            }
            // Logs the counters read again, not the rx and tx values used in the comparison above.
            Log.i(tag, "蜂窝，接收: " + EMMTrafficMonitorUtil.getMobileRxBytes() + "发出: " + EMMTrafficMonitorUtil.getMobileTxBytes() + " 总流量:"
                    + EMMTrafficMonitorUtil.convertFileSize(cellularTotal) + " , 蜂窝告警阀值：" + entity.getiCellularThresholdValue() + "MB");
        }

        if ("2".equals(entity.getiWifiThreshold())) {
            //wifi开关开启
            MobileEventFlow wifiFlow = EMMSecureEventDataUtil.getWifiFlow(context);
            // Wi-Fi follows the same steps as cellular: seed the baseline on the first run, reset
            // it after a counter drop, and compare only when the timestamp is not today.
            if (wifiFlow == null) {
                wifiFlow = new MobileEventFlow();
                wifiFlow.setFlow(wifiTotal);
                EMMSecureEventDataUtil.saveWifiFlow(context, wifiFlow);

            } else {
                if (wifiTotal < wifiFlow.getFlow()) {
                    // Counters restarted from zero after a reboot.
                    wifiFlow.setFlow(0L);
                    EMMSecureEventDataUtil.saveWifiFlow(context, wifiFlow);
                }
                if (!DateUtils.isToday(wifiFlow.getTimestamp())) {
                    //隔夜
                    long delta = EMMTrafficMonitorUtil.getMB(wifiTotal - wifiFlow.getFlow());
                    // Strictly greater than the Wi-Fi threshold, which is given in MB like the
                    // cellular one.
                    if (delta > Long.valueOf(entity.getiWifiThresholdValue())) {
                        if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                            String msg = buildMessage(context, entity.getStralarminfo(), entity);
                            EMMSecureEventUtil.getInstance(context).uploadAlarmInfo(entity.getUideventid(), entity.getIalarmlevel(),
                                    entity.getIeventtype(), entity.getIeventactiontype(), msg);

                            // Stamping now and resetting the baseline stops repeat Wi-Fi alarms
                            // for the rest of the day.
                            wifiFlow.setTimestamp(System.currentTimeMillis());
                            wifiFlow.setFlow(wifiTotal);
                            wifiFlow.setAlarm(true);
                            EMMSecureEventDataUtil.saveWifiFlow(context, wifiFlow);
                            // Returning here skips the per-app scope on this call.
                            return false;
                        }
                    }

                }
            }
            Log.i(tag, "wifi 流量:" + EMMTrafficMonitorUtil.convertFileSize(wifiTotal) + " , wifi告警阀值：" + entity.getiWifiThresholdValue() + "MB");
        }

        if ("2".equals(entity.getiSingleAppThreshold())) {
            //单App流量警告阀值开关
            try {
                //判断阀值

                List<PackageInfo> phoneApps = context.getPackageManager().getInstalledPackages(0);
                List<PackageInfo> apps = new ArrayList<>();
                //去掉系统应用
                for (int i=0;i<phoneApps.size();i++){
                    PackageInfo p = phoneApps.get(i);
                    //如果非系统应用
                    if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        apps.add(p);
                    }
                }
                MobileEventFlow appFlow;
                if (!apps.isEmpty()) {
                    // One stored map holds a baseline per package name. It is read once, updated
                    // in memory, and saved once after the loop.
                    Map<String, MobileEventFlow> appFlowMap = EMMSecureEventDataUtil.getAppFlowMap(context);
                    if (appFlowMap == null) {
                        appFlowMap = new HashMap<>();
                    }
                    boolean alarmed = false;
                    for (PackageInfo p : apps) {
                        String packageName = p.packageName;
                        //获取当前应用的流量
                        int uid = p.applicationInfo.uid;
                        // TrafficStats counts per uid, so packages sharing a uid report the same
                        // bytes.
                        long rx1 = TrafficStats.getUidRxBytes(uid);
                        long tx1 = TrafficStats.getUidTxBytes(uid);
                        long total = rx1 + tx1;
                        Log.i(tag, p.packageName + " 发送:" + tx1 + " ,接收:" + rx1 + "，总流量:" + EMMTrafficMonitorUtil.convertFileSize(total) + " , 单应用告警阀值：" + entity.getiSingleAppThresholdValue() + "MB");
                        if (appFlowMap.get(packageName) != null) {
                            //不是第一次
                            appFlow = appFlowMap.get(packageName);
                            // Unlike cellular and Wi-Fi, this reset is persisted only by the
                            // single save after the loop.
                            if (total < appFlow.getFlow()) {
                                // Counters restarted from zero after a reboot.
                                appFlow.setFlow(0L);
                            }
                            if (!DateUtils.isToday(appFlow.getTimestamp())) {
                                //隔夜
                                long delta1 = EMMTrafficMonitorUtil.getMB(total - appFlow.getFlow());
                                // Over the threshold, the baseline moves to the current total
                                // whether or not an alarm is uploaded. For example, baseline 100
                                // MB, total 400 MB and threshold 200 give a delta of 300, and the
                                // new baseline is 400.
                                if (delta1 > Long.valueOf(entity.getiSingleAppThresholdValue())) {
                                    appFlow.setFlow(total);
                                    appFlow.setAlarm(true);
                                    appFlowMap.put(packageName, appFlow);
                                    if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                                        String msg = buildMessage(context, entity.getStralarminfo(), entity);
                                        EMMSecureEventUtil.getInstance(context).uploadAlarmInfo(entity.getUideventid(), entity.getIalarmlevel(),
                                                entity.getIeventtype(), entity.getIeventactiontype(), msg);
                                        // The loop keeps going, so every app over its threshold
                                        // uploads its own alarm on the same call.
                                        alarmed = true;
                                    }
                                }
                            }
                        } else {
                            //第一次，记录即可
                            appFlow = new MobileEventFlow();
                            appFlow.setFlow(total);
                            appFlowMap.put(packageName, appFlow);
                        }
                    }
                    // Saved before returning, so new baselines and resets persist whether or not
                    // an alarm fired.
                    EMMSecureEventDataUtil.saveAppFlowMap(context, appFlowMap);
                    if (alarmed) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when no cellular or Wi-Fi alarm returned early and no app alarm was uploaded, or
        // when the per-app pass threw.
        return true;
    }


}
