/*
 * Watches /data/anr/ for files whose writing has finished and reacts when a name containing
 * "traces" appears. Each such file's modification time is compared with the last one handled, and
 * events within ten seconds of it are dropped. Otherwise the service polls ActivityManager for a
 * process reported as not responding and only logs whether it is this app's own process. The
 * observer starts in onCreate and is stopped in onDestroy, and binding returns no interface.
 */
package com.velnevik.icolleague2;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import com.velnevik.icolleague2.utils.log.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * ANR 监听服务
 */

public class AnrService extends Service {
    static final String TAG = "heheda";

    FileObserver fileObserver = null;

    long lastAnrTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        startObserver();
    }

    /**
     * 启动ANR监听
     */
    private void startObserver() {
        try {
            // CLOSE_WRITE fires once a writer closes a file, so a trace is looked at only after it
            // has been fully written.
            FileObserver observer = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
                @Override
                public void onEvent(int i, final String s) {
                    // The prefix itself cannot contain "traces", so this effectively tests the
                    // bare file name s; for example, traces.txt passes.
                    if (s != null && ("/data/anr/" + s).contains("traces")) {
                        anrStrFilter(s);
                    }
                }
            };
            fileObserver = observer;
            observer.startWatching(); // 开始监听
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.getInstance().debugLog(TAG + "   error: " + e.getMessage());
        }

    }

    /**
     * 分析ANR日志数据
     */
    private void anrStrFilter(String path) {
        try {
            // lastModified returns 0 when the file is missing or unreadable, and the fallback
            // below then uses the current time instead.
            long msTime = new File("/data/anr/", path).lastModified();
            // 文件修改时间
            if (msTime == 0) {
                LogUtil.getInstance().debugLog(TAG + "   trace dump fail could not get time!");
                msTime = new Date().getTime();
            }

            // A trace file modified within 10 seconds of the last processed one, in either direction, is skipped.
            if (Math.abs(msTime - lastAnrTime) < 10000) {
                LogUtil.getInstance().debugLog(TAG + "   should not process ANR too Fre");
            } else {
                // This is recorded before the process search, so later events are throttled even
                // if no not-responding process is found.
                lastAnrTime = msTime;
                ActivityManager.ProcessErrorStateInfo proc = this.processErrorInfo(this);
                if (null == proc) {
                    LogUtil.getInstance().debugLog(TAG + "   proc state is unvisiable!");
                } else {
                    if (proc.pid != android.os.Process.myPid()) {
                        LogUtil.getInstance().debugLog(TAG + "   not mind proc!" + proc.processName);
                    } else {
                        LogUtil.getInstance().debugLog(TAG + "   found visiable anr , start to process!");

                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    protected ActivityManager.ProcessErrorStateInfo processErrorInfo(Context ctx) {
        LogUtil.getInstance().debugLog(TAG + "   to search ARN info !");
        ActivityManager activityManager =
                (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // 轮询查询出错进程列表
        for (int i = 0; i <= 100 * (1000 / 20); i++) {
            List<ActivityManager.ProcessErrorStateInfo> procs =
                    activityManager.getProcessesInErrorState();

            if (procs != null) {
                for (ActivityManager.ProcessErrorStateInfo info : procs) {
                    // The first not-responding entry in the list is returned, whichever process it
                    // belongs to; the caller compares its pid.
                    if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        // proc is ANR
                        Log.e(TAG, " I found it !");
                        Log.e(TAG,new StringBuffer().append("longMsg =" +info.longMsg+" \n")
                                .append("processName =" +info.processName+", \n")
                                .append("shortMsg = " +info.shortMsg+", \n")
                                .append("stackTrace = " + info.stackTrace +" \n")
                                .append("tag = " + info.tag +", \n")
                                .toString());
                        return info;
                    }
                }
            }
        }
        LogUtil.getInstance().debugLog(TAG + "   search anr end !");
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (fileObserver != null) {
            // Stopping the watch keeps the observer from delivering events after the service is
            // gone.
            fileObserver.stopWatching();
        }
        super.onDestroy();
    }
}
