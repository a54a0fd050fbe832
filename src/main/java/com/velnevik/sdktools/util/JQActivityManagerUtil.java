/*
 * Keeps a process-wide synchronized list of activities in the order pushActivity adds them, so the
 * last entry counts as the top one, and remembers the Application from the first usable activity.
 * Entries leave the list through popActivity, the class- and name-based finishActivity overloads,
 * or finishAllActivity; finishActivity(Activity) and onFilterFinishActivity only call finish and
 * leave the list unchanged.
 */
package com.velnevik.sdktools.util;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * @description: 管理activity 实例
 */
public class JQActivityManagerUtil {
    private List<Activity> mActivitys;
    private Application mApplication;
    private static JQActivityManagerUtil activityManagerUtil;

    private JQActivityManagerUtil() {
        mActivitys = Collections.synchronizedList(new LinkedList<Activity>());
    }

    /**
     * Double-checked lazy creation; the lock is only taken while the instance is still null.
     */
    public static JQActivityManagerUtil getInstance() {
        if (activityManagerUtil == null) {
            synchronized (JQActivityManagerUtil.class) {
                if (activityManagerUtil == null) {
                    activityManagerUtil = new JQActivityManagerUtil();
                }
            }
        }
        return activityManagerUtil;
    }

    /**
     * 添加Activity到堆栈
     */
    public void pushActivity(Activity activity) {
        // The null and finishing test only guards capturing the Application; the activity is
        // appended either way.
        if (activity != null && !activity.isFinishing()) {
            if (mApplication == null) {
                mApplication = activity.getApplication();
            }
        }
        mActivitys.add(activity);
    }

    /**
     * 移除Activity
     */
    public void popActivity(Activity activity) {
        mActivitys.remove(activity);
    }
    /**
     * get mActivitys
     */
    public List<Activity> getActivitys() {
        return mActivitys;
    }

    /**
     * get mApplication
     */
    public Application getApplication() {
        // Falls back to the top activity's Application when no push captured one; still null when
        // the list is empty or the top activity is finishing.
        if (mApplication == null) {
            JQActivityManagerUtil activityManagerUtil = JQActivityManagerUtil.getInstance();
            Activity topActivity = activityManagerUtil.getTopActivity();
            if (topActivity != null && !topActivity.isFinishing()) {
                mApplication = topActivity.getApplication();
            }
        }
        return mApplication;
    }

    /**
     * 根据指定类名，结束某一个Activity,并清除缓存
     *
     * @param cls
     */
    public synchronized void finishActivity(Class<?> cls) {
        if (mActivitys == null || mActivitys.isEmpty() || cls == null) {
            return;
        }
        // Matches are collected and removed after the loop, because removing inside the for-each
        // would throw ConcurrentModificationException; equals matches the exact class only, not
        // subclasses.
        List<Activity> list = new ArrayList<>();
        for (Activity activity : mActivitys) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                list.add(activity);
            }
        }
        //清除缓存
        mActivitys.removeAll(list);
    }
    /**
     * 根据类名，结束某一个Activity,并清除缓存
     *
     * @param activityName
     */
    public synchronized void finishActivity(String activityName) {
        if (mActivitys == null || mActivitys.isEmpty() || TextUtils.isEmpty(activityName)) {
            return;
        }
        List<Activity> list = new ArrayList<>();
        for (Activity activity : mActivitys) {
            // Compares simple names, so same-named classes from different packages all match, e.g.
            // every class called MainActivity.
            if (activity.getClass().getSimpleName().equals(activityName)) {
                finishActivity(activity);
                list.add(activity);
            }
        }
        //清除缓存
        mActivitys.removeAll(list);
    }

    /**
     * 获取前台最上层的activity
     */
    public Activity getTopActivity() {
        if (mActivitys == null || mActivitys.isEmpty()) {
            return null;
        }
        // The top is the most recently pushed activity still listed.
        return mActivitys.get(mActivitys.size() - 1);
    }

    /**
     * 结束当前Activity
     */
    public void finishActivity(Activity activity) {
        // Returns early on an empty list even for a non-null activity, and never removes it from
        // the list.
        if (mActivitys == null || mActivitys.isEmpty() || activity == null) {
            return;
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 退出应用程序
     */
    public void finishAllActivity() {
        if (mActivitys == null) {
            return;
        }
        for (Activity activity : mActivitys) {
            activity.finish();
        }
        //清除缓存
        mActivitys.clear();
    }

    /**
     * 过滤当前activity
     *
     *
     */
    public void onFilterFinishActivity(String filterActivityName) {
        List<Activity> activitys = JQActivityManagerUtil.getInstance().getActivitys();
        if (activitys == null || activitys.isEmpty()) {
            return;
        }
        for (Activity activity : activitys) {
            if (activity != null && !activity.isFinishing()) {
                // Finishes every live activity except those whose simple name equals the filter; a
                // null or empty filter finishes all of them.
                if (TextUtils.isEmpty(filterActivityName) || !TextUtils.equals(filterActivityName, activity.getClass().getSimpleName())) {
                    activity.finish();
                }
            }
        }
    }
}
