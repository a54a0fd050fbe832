/*
 * Runs as queued background work that enforces two limits on apps in the virtual app container.
 * First it clears the stored daily "all apps closed" flag when the stored close date is not today.
 * During hour 0 it closes every app once and records the date. Next it re-arms a ten-minute alarm
 * aimed at the time broadcast receiver. Last it reads a JSON map of package name to background
 * timestamp, kills each installed app whose timestamp is at least ten minutes old, and writes the
 * map back without those packages.
 */
package com.velnevik.icolleague2.emmmain.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.TimeUtil;
import com.lanretia.log.DebugLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.emmmain.receiver.EMMTimeBroadcastReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMMTimeService extends JobIntentService {

    /**
     * Every enqueue for this class must use this same job id, and it differs from the id 11 used
     * by the traffic service.
     */
    public final static int JOB_ID = 12;


    public static void enqueueWork(Context context, Intent intent) {

        enqueueWork(context, EMMTimeService.class, JOB_ID, intent);

    }


    @Override
    protected void onHandleWork(Intent intent) {

        // A result of -1 is treated as an unknown hour and skips the nightly close below.
        int hour =  TimeUtil.getCurrentHour();
        String  closeDate = EMMLoginDataUtil.getInstance(getApplicationContext()).getEmmCloseVaAllAppTime();
        // Clearing the flag when the stored date is not today re-opens the nightly close. For
        // example, after a close on day D the date D stays stored, and the first run on day D+1
        // clears the flag before the hour check. An empty stored date leaves the flag as it is.
        if(!TextUtils.isEmpty(closeDate)){
            String currentDateStr =  TimeUtil.getDate( System.currentTimeMillis());
            if (!TextUtils.equals(currentDateStr,closeDate)) {
                EMMLoginDataUtil.getInstance(getApplicationContext()).setEmmCloseVaAllAppFlag(false);
            }
        }

        // Only hour 0 passes, and several runs can fall inside that hour, so the persisted flag
        // limits the close to the first of them.
        if (hour != -1 &&  hour < 1) {
            boolean isClosed = EMMLoginDataUtil.getInstance(
                    getApplicationContext()).getEmmCloseVaAllAppFlag();
            DebugLogger.log(3, "EMMTimeService", "是否关闭isCLosed:"+isClosed);
            // The flag and date are saved before the container is checked, so the night counts as
            // done even when no virtual control exists and nothing is killed.
            if (!isClosed) {
                EMMLoginDataUtil.getInstance(getApplicationContext())
                        .setEmmCloseVaAllAppFlag(true);
                String  closeDateStr =  TimeUtil.getDate( System.currentTimeMillis());
                EMMLoginDataUtil.getInstance(getApplicationContext())
                        .setEmmCloseVaAllAppTime(closeDateStr);
                if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
                    EMMModuleControlManager.getInstance().getAppVirtualControl().killAllApps();
                    DebugLogger.log(3, "EMMTimeService", "保存关闭时间closeDate:"+closeDateStr);
                }
            }
        }

        // The alarm is re-armed before the file pass, so the next run is scheduled whatever that
        // pass does.
        startAlarm();

        handVistualApp();

    }


    /**
     * The state file lives in the files directory of the virtual control's context. The pass
     * depends on that control for the path, the installed-app list and the kills, and any
     * exception is logged and ends the pass without rewriting the file.
     */
    private void handVistualApp(){
        try {
            String backApps = "";
            if (EMMModuleControlManager.getInstance().getAppVirtualControl()!=null) {
                backApps  =  EMMModuleControlManager.getInstance().getAppVirtualControl()
                        .getContext().getFilesDir().getAbsolutePath()
                        + File.separator + "emm_back_time.txt";
            }

            File files = new File(backApps);
            Gson gson = new Gson();
            if (files.exists()) {
                InputStream is = new FileInputStream(files);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = is.read(buff)) != -1) {
                    bos.write(buff, 0, length);
                }
                byte[] buffer = bos.toByteArray();
                // The bytes are decoded with the platform default charset, which matches the
                // getBytes call used when the file is written back.
                String contentStr = new String(buffer);
                bos.close();
                is.close();

                if (TextUtils.isEmpty(contentStr)) {
                    Log.i("emmplugin", "应用进入后台文件内容为空:");
                    DebugLogger.log(3, "EMMTimeService", "应用进入后台文件内容为空");
                    return;
                }

                // The map holds package name to a millisecond timestamp stored as a string. It can
                // come back null, which the check below handles.
                ConcurrentHashMap<String, String> concurrentHashMap = gson.fromJson(contentStr,
                        new TypeToken<ConcurrentHashMap<String, String>>() {
                        }.getType());

                Map<String, EMMInstalledAppInfo> infos = null;
                if (EMMModuleControlManager.getInstance().getAppVirtualControl()!=null) {
                    infos = EMMModuleControlManager.getInstance().getAppVirtualControl()
                            .getInstalledAppsCache(this);
                }
                DebugLogger.log(3, "EMMTimeService", "concurrentHashMap is null :"
                        +(concurrentHashMap == null)+",concurrentHashMap size:"+(concurrentHashMap == null ? 0 : concurrentHashMap.size())
                        +" ,infos is null:"+(infos == null)+",infos size:"+(infos == null ? 0 : infos.size()));
                List<String> packageNames = new ArrayList<String>();
                // The map is rewritten only inside this branch. An empty map or an empty
                // installed-app list leaves the file untouched, and map entries for packages that
                // are not installed are kept as they are.
                if (concurrentHashMap != null && !concurrentHashMap.isEmpty() && infos!=null && !infos.isEmpty()) {
                    for (String key : infos.keySet()) {
                        EMMInstalledAppInfo info = infos.get(key);
                        String packageName = info.packageName;
                        String time = concurrentHashMap.get(info.packageName);
                        if (TextUtils.isEmpty(time)) {
                            DebugLogger.log(3, "EMMTimeService", "packageName:"+packageName+" time is null");
                            continue;
                        }

                        // A non-numeric timestamp throws here, and the outer catch then abandons
                        // the whole pass without saving any removals.
                        long aTime = Long.valueOf(time);
                        long cTime = System.currentTimeMillis();
                        // Whole minutes, truncated: a timestamp 630000 ms old gives 630 s and then
                        // 10 minutes, so the app is killed, while 599999 ms old gives 9 and the
                        // app is kept.
                        long diff = (cTime - aTime) / 1000 / 60;
                        DebugLogger.log(3, "EMMTimeService", "packageName:"+packageName+",time:"+aTime+",cTime:"+cTime+",diff:"+diff);
                        if (diff >= 10L) {
                            //要关闭应用
                            boolean isFRunning = false;
                            boolean isRunning = false;
                            if (EMMModuleControlManager.getInstance().getAppVirtualControl()!=null) {
                                // The kill targets user 0, and the two running checks and the
                                // process dump that follow only feed the debug log.
                                EMMModuleControlManager.getInstance().getAppVirtualControl()
                                        .killApp(packageName,0);

                                isFRunning = EMMModuleControlManager.getInstance().getAppVirtualControl()
                                        .isAppRunningManager(packageName, 0, true);
                                isRunning = EMMModuleControlManager.getInstance().getAppVirtualControl()
                                        .isAppRunningManager(packageName, 0, false);

                                List<ActivityManager.RunningAppProcessInfo> infoList = EMMModuleControlManager.getInstance().getAppVirtualControl()
                                        .getRunningAppProcessesEx();
                                for (ActivityManager.RunningAppProcessInfo apins: infoList
                                ) {
                                    if(apins==null)
                                        continue;
                                    String pid = String.valueOf(apins.pid);
                                    String processName = apins.processName;
                                    String[] pkgList = apins.pkgList;
                                    StringBuffer buf = new StringBuffer();
                                    if(pkgList!=null){
                                        for(String p:pkgList){
                                            // Commas go only between entries, so the package list
                                            // {a, b} is logged as "a,b".
                                            if(buf.toString().length()>0)
                                                buf.append(",");
                                            buf.append(p);
                                        }
                                    }

                                    DebugLogger.log(3, "EMMTimeService", "pid:"+pid+",processName:"+processName
                                            +",buf:"+buf.toString());
                                }

                            }

                            DebugLogger.log(3, "EMMTimeService", "isFRunning:"+isFRunning+",isRunning:"+isRunning);

                            // The package is queued for removal even when no virtual control was
                            // present to kill it.
                            packageNames.add(packageName);
                        }
                    }

                    if (packageNames.size() > 0) {
                        for (String pkg : packageNames) {
                            concurrentHashMap.remove(pkg);
                        }
                    }

                    // Opening the stream truncates the file, and the remaining map is then written
                    // as JSON in its place.
                    FileOutputStream outputStream = new FileOutputStream(files);
                    String contentStr1 = gson.toJson(concurrentHashMap);
                    Log.i("emmplugin", "存储前file contentStr:" + contentStr1);
                    DebugLogger.log(3, "EMMTimeService", "存储前file contentStr:" + contentStr1);
                    outputStream.write(contentStr1.getBytes());
                    //强制刷到硬盘
                    outputStream.flush();
                    outputStream.close();
                }


            } else {
                // Only the parent directories are created here, and the file itself is left for
                // another writer.
                files.getParentFile().mkdirs();
                Log.i("emmplugin", "文件不存在 filePath:" + backApps);
            }
        }catch(Exception e){
            e.printStackTrace();
            DebugLogger.log(3, "EMMTimeService", "handVistualApp Exception:"+e.getMessage());
        }
    }

    private void startAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 10*60*1000 is 600000 ms of elapsed realtime, counted from boot and including sleep, and
        // the wakeup type wakes the device when the alarm fires.
        long triggerAtTime = SystemClock.elapsedRealtime()+10*60*1000L;
        Intent intent = new Intent(this, EMMTimeBroadcastReceiver.class);
        // The same receiver intent with request code 0 produces an equal PendingIntent each time,
        // so each set replaces the pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,intent,0);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime,pendingIntent);
    }


}
