package com.lanretia.emmvirtual.delegate;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lanretia.log.DebugLogger;

/**
 * 私密空间应用启动过程的回调（交给虚拟应用引擎的 setAppCallback），记录应用进程的启动。
 */
public class MyComponentDelegate {

    private static final String TAG = "MyComponentDelegate";

    public void beforeStartApplication(String packageName, String processName, Context context) {
        DebugLogger.log(Log.DEBUG, TAG, "beforeStartApplication " + packageName + " process:" + processName);
    }

    public void beforeApplicationCreate(String packageName, String processName, Application application) {
        DebugLogger.log(Log.DEBUG, TAG, "beforeApplicationCreate " + packageName + " process:" + processName);
    }

    public void afterApplicationCreate(String packageName, String processName, Application application) {
        DebugLogger.log(Log.DEBUG, TAG, "afterApplicationCreate " + packageName + " process:" + processName);
    }
}
