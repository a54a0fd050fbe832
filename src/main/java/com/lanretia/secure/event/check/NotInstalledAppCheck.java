/*
 * Tracks required apps that are not installed. The constructor indexes the event's required-app
 * list by package name. Each check() first prunes from that index every package found in the
 * virtual-app cache or among non-system PackageManager packages. The apps that remain are named in
 * an alarm, guarded by the event-state map, which blocks repeat alarms and triggers a recovery
 * upload once the set is empty. Pruning changes the field itself, so an app removed on one call
 * stays removed for the rest of this instance's life.
 */
package com.lanretia.secure.event.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.modulecontrol.IEMMAppVitrualControl;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.secure.event.EMMSecureEventUtil;
import com.lanretia.secure.event.entity.MobileEventAppInfo;
import com.lanretia.secure.event.entity.MobileEventEntity;
import com.lanretia.secure.event.entity.MobileSecureEvent;
import com.lanretia.secure.event.util.EMMSecureEventDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotInstalledAppCheck extends BaseEventCheck {

    /**
     * Comma-joined configured app names, set only when check() uploads an alarm.
     */
    private String appNames;

    /**
     * Required apps keyed by package name. It is null when the entity or its list is null, which
     * check() treats the same as "all installed".
     */
    private Map<String,MobileEventAppInfo> notInstalledApps;

    public String getAppNames() {
        return appNames;
    }

    public NotInstalledAppCheck(Context context, MobileEventEntity eventEntity) {
        super(context, eventEntity);
        if (eventEntity != null && eventEntity.getNotInstallSpecifiedApp() != null){
            notInstalledApps =  new HashMap<>();
            for(MobileEventAppInfo app : eventEntity.getNotInstallSpecifiedApp()){
                notInstalledApps.put(app.getStrpackagename(),app);
            }
        }
    }

    @Override
    public boolean check() {
        boolean r = true;
        Map<String, MobileSecureEvent> eventStateMap = EMMSecureEventDataUtil.getEventStateMap(context);
        // Must run before the emptiness test, because it shrinks notInstalledApps to the apps
        // still missing.
        removeInstalledApps();
        if (notInstalledApps == null || notInstalledApps.isEmpty()) {
            if (eventStateMap != null && eventStateMap.get(entity.getIeventtype()) != null) {
                //恢复信息
                if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                    // Recovery uses the resume text and the alarm event id kept in the stored
                    // entry.
                    String msg = buildMessage(context, entity.getStrresumeinfo(), entity);
                    EMMSecureEventUtil.getInstance(context).uploadRecoverInfo(entity.getIeventtype(), msg,
                            eventStateMap.get(entity.getIeventtype()).getIalarmeventid(), entity.getUideventid());
                    // Removing the entry and persisting the map lets a future missing app raise a
                    // new alarm.
                    eventStateMap.remove(entity.getIeventtype());
                    EMMSecureEventDataUtil.saveEventStateMap(context, eventStateMap);
                }
            }
        } else {
            if (eventStateMap != null && eventStateMap.get(entity.getIeventtype()) != null) {
                //不处理
            } else {
                //告警
                if (!TextUtils.isEmpty(entity.getStralarminfo())) {
                    //告警只提醒一次，不重复提醒
                    if (notInstalledApps != null && !notInstalledApps.isEmpty()) {
                        StringBuilder buf = new StringBuilder();
                        // Names come from the configured getStrappname values, not device labels,
                        // because these apps are absent. For example, missing "Mail" and "VPN"
                        // give "Mail,VPN," trimmed to "Mail,VPN".
                        for (String app : notInstalledApps.keySet()) {
                            buf.append(notInstalledApps.get(app).getStrappname()).append(",");
                        }
                        appNames = buf.substring(0, buf.length() - 1);
                    }
                    // Passes the remaining map and a null package list, so the message describes
                    // missing required apps.
                    String msg = buildMessage(context, entity.getStralarminfo(), entity, null, notInstalledApps);
                    EMMSecureEventUtil.getInstance(context).uploadAlarmInfo(entity.getUideventid(), entity.getIalarmlevel(),
                            entity.getIeventtype(), entity.getIeventactiontype(), msg);
                    r = false;
                }
            }
        }
        return r;
    }

    public void removeInstalledApps(){
        if (notInstalledApps == null){
            return ;
        }
        IEMMAppVitrualControl virtualControl = EMMModuleControlManager.getInstance().getAppVirtualControl();
        if (virtualControl != null){
            // Apps present in the virtual-app cache count as installed.
            Map<String, EMMInstalledAppInfo> installedAppsCache = EMMModuleControlManager.getInstance().getAppVirtualControl().getInstalledAppsCache(context);
            for (String apk : installedAppsCache.keySet()){
                if (notInstalledApps.get(apk) != null){
                    notInstalledApps.remove(apk);
                }
            }
        }
        List<PackageInfo> installedApps = context.getPackageManager().getInstalledPackages(0);
        List<PackageInfo> apps = new ArrayList<>();
        //去掉系统应用
        for (int i=0;i<installedApps.size();i++){
            PackageInfo p = installedApps.get(i);
            //如果非系统应用
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(p);
            }
        }
        if (!apps.isEmpty()) {
            for (PackageInfo p : apps){
                String packageName = p.packageName;
                //判断是否必须安装的应用
                if (notInstalledApps.get(packageName) != null){
                    notInstalledApps.remove(packageName);
                }
            }
        }
    }


}
