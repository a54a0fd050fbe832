package com.velnevik.email.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开过的邮件界面（弱引用，界面销毁后自动移除）
 */
public class ActivityUtil {

    private static final List<WeakReference<Activity>> sActivities = new ArrayList<WeakReference<Activity>>();

    public static synchronized void addActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = sActivities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
        sActivities.add(new WeakReference<Activity>(activity));
    }
}
