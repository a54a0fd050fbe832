/*
 * Detects installed apps whose package names are on the event's blacklist, and reports an alarm or
 * a recovery when the result changes. The constructor indexes the blacklist by package name.
 * check() then calls getInstalledBlackListApps(), which merges packages from the virtual-app cache
 * with non-system PackageManager packages and keeps those found in the index. A persisted
 * event-state map, keyed by event type, decides the outcome. A hit with no entry uploads an alarm.
 * No hit with an entry uploads a recovery and deletes the entry. Every other case changes nothing.
 */
package com.lanretia.secure.event.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.modulecontrol.IEMMAppVitrualControl;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.event.EMMSecureEventUtil;
import com.lanretia.secure.event.entity.MobileEventAppInfo;
import com.lanretia.secure.event.entity.MobileEventEntity;
import com.lanretia.secure.event.entity.MobileSecureEvent;
import com.lanretia.secure.event.util.EMMSecureEventDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppBlackListCheck extends BaseEventCheck {
    /**
     * Blacklist keyed by package name. It stays null when the entity or its list is null, which
     * getInstalledBlackListApps treats as nothing to match. If two entries share a package name,
     * the last one wins.
     */
    private Map<String,MobileEventAppInfo> blackListApps;

    public String getAppNames() {
        return appNames;
    }

    /**
     * Written only in the alarm branch of check(), so it is null until an alarm is raised and
     * keeps its old value after runs that raise none.
     */
    public String appNames;

    public AppBlackListCheck(Context context, MobileEventEntity eventEntity) {
        super(context, eventEntity);


        // Without a configured list the map is left null instead of empty, and later lookups rely
        // on the null test in getInstalledBlackListApps.
        if (eventEntity != null && eventEntity.getIllegeInstallApp() != null){
            blackListApps =  new HashMap<>();
            for(MobileEventAppInfo app : eventEntity.getIllegeInstallApp()){
                blackListApps.put(app.getStrpackagename(),app);
            }
        }
    }


    @Override
    public boolean check() {
        // True means no new alarm was uploaded on this call; only the alarm branch sets it to
        // false.
        boolean r = true;
        Map<String, MobileSecureEvent> eventStateMap = EMMSecureEventDataUtil.getEventStateMap(context);
        List<PackageInfo> illegalInstallApp = getInstalledBlackListApps();
        // An empty result covers both "no blacklisted app installed" and "no blacklist
        // configured", so either can trigger the recovery path.
        if (illegalInstallApp == null || illegalInstallApp.isEmpty()) {
            if (eventStateMap != null && eventStateMap.get(entity.getIeventtype()) != null) {
                //恢复信息
                if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                    // The recovery upload pairs the resume text with the alarm event id stored in
                    // the existing map entry.
                    String msg = buildMessage(context, entity.getStrresumeinfo(), entity);
                    EMMSecureEventUtil.getInstance(context).uploadRecoverInfo(entity.getIeventtype(), msg,
                            eventStateMap.get(entity.getIeventtype()).getIalarmeventid(), entity.getUideventid());
                    // Deleting the entry and persisting the map lets a later violation raise a
                    // fresh alarm instead of being treated as already reported.
                    eventStateMap.remove(entity.getIeventtype());
                    EMMSecureEventDataUtil.saveEventStateMap(context, eventStateMap);
                }
            }
        } else {
            // An existing entry means an alarm for this event type is already outstanding, so
            // nothing is uploaded and r stays true.
            if (eventStateMap != null && eventStateMap.get(entity.getIeventtype()) != null) {
                //不处理
            } else {
                //告警
                if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                    //告警只提醒一次，不重复提醒
                    if (illegalInstallApp != null && !illegalInstallApp.isEmpty()) {
                        StringBuilder buf = new StringBuilder();
                        for (PackageInfo app : illegalInstallApp) {
                            buf.append(app.applicationInfo.loadLabel(context.getPackageManager()).toString()).append(",");
                        }
                        // Drops the trailing comma, e.g. labels "A" and "B" build "A,B," and store
                        // "A,B".
                        appNames = buf.substring(0, buf.length() - 1);
                    }
                    // Passes the matched packages and null for the not-installed map, so the
                    // message describes blacklisted apps.
                    String msg = buildMessage(context, entity.getStralarminfo(), entity, illegalInstallApp, null);
                    EMMSecureEventUtil.getInstance(context).uploadAlarmInfo(entity.getUideventid(), entity.getIalarmlevel(),
                            entity.getIeventtype(), entity.getIeventactiontype(), msg);
                    r = false;
                }
            }
        }
        return r;
    }

    public List<PackageInfo> getInstalledBlackListApps() {
        // Always returns a list, never null, so callers can test isEmpty() directly.
        List<PackageInfo> apps = new ArrayList<>();
        if (blackListApps == null){
            return apps;
        }
        List<PackageInfo> installedApps = new ArrayList<>();
        IEMMAppVitrualControl virtualApp = EMMModuleControlManager.getInstance().getAppVirtualControl();
        if (virtualApp != null) {
            try {
                // Any exception while reading the cache is logged and leaves only the entries
                // added before the failure; the PackageManager scan below still runs.
                Map<String, EMMInstalledAppInfo> map = EMMModuleControlManager.getInstance().getAppVirtualControl().getInstalledAppsCache(context);
                Object [] keys = map.keySet().toArray();
                for (int i = 0; i < keys.length; i++) {
                    installedApps.add(map.get(keys[i]).getPackageInfo(0));
                }
            } catch (Exception e) {
                DebugLogger.log(3,"checkAppBlackList",e);
            }
        }
        List<PackageInfo> phoneApps = context.getPackageManager().getInstalledPackages(0);
        //去掉系统应用
        for (int i=0;i<phoneApps.size();i++){
            PackageInfo p = phoneApps.get(i);
            //如果非系统应用
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //判断是否云上应用
                if (!installedApps.contains(p)) {
                    installedApps.add(p);
                }
            }
        }
        if (!installedApps.isEmpty()) {
            for (PackageInfo p : installedApps){
                // Skips null entries, which the cache branch can add via getPackageInfo(0).
                if (p != null) {
                    String packageName = p.packageName;
                    //判断是否违规应用
                    if (blackListApps.get(packageName) != null){
                        apps.add(p);
                        Log.i("AppBlackListEvent","AppBlackListEvent" + packageName);
                    }
                }
            }
        }
        return apps;
    }


}
