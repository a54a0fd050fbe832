package com.lanretia.base.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内 Activity 栈。作为 ActivityLifecycleCallbacks 注册到 Application（SDK 初始化时），
 * 创建时入栈、销毁时出栈；提供栈顶查询与按类/名称关闭。
 */
public class EMMActivityManagerUtil implements Application.ActivityLifecycleCallbacks {

    private static EMMActivityManagerUtil mInstance;

    private final List<Activity> mActivitys = new ArrayList<>();

    public static synchronized EMMActivityManagerUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EMMActivityManagerUtil();
        }
        return mInstance;
    }

    private EMMActivityManagerUtil() {
    }

    /**
     * 当前栈中的 Activity（副本，栈底在前）。
     */
    public synchronized List<Activity> getActivitys() {
        return new ArrayList<>(mActivitys);
    }

    public synchronized Activity getTopActivity() {
        return mActivitys.isEmpty() ? null : mActivitys.get(mActivitys.size() - 1);
    }

    public void finishActivity(Class<?> cls) {
        for (Activity activity : getActivitys()) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭简单类名为 simpleName 的 Activity。
     */
    public void finishActivity(String simpleName) {
        for (Activity activity : getActivitys()) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭除简单类名为 simpleName 之外的所有 Activity。
     */
    public void onFilterFinishActivity(String simpleName) {
        for (Activity activity : getActivitys()) {
            if (!activity.getClass().getSimpleName().equals(simpleName)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : getActivitys()) {
            activity.finish();
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivitys.remove(activity);
        mActivitys.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivitys.remove(activity);
    }
}
