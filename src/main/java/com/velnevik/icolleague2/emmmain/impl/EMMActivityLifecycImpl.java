/*
 * Singleton lifecycle listener that adds every created activity to ConfigUtil's shared activity
 * set and handles the PIN-check bypass flag. If isUncheckPin is set when an activity pauses, the
 * PIN manager is told to disable its screen check temporarily; the next resume clears the flag, so
 * only pauses before that resume trigger it.
 */
package com.velnevik.icolleague2.emmmain.impl;

import android.app.Activity;
import android.os.Bundle;

import com.lanretia.base.listener.IEMMActivityLifecycCallback;
import com.lanretia.pin.service.PINManager;
import com.velnevik.icolleague2.utils.ConfigUtil;

public class EMMActivityLifecycImpl implements IEMMActivityLifecycCallback {

    /**
     * The private constructor makes this field the only instance.
     */
    public static final EMMActivityLifecycImpl INST = new EMMActivityLifecycImpl();

    private String TAG = "EMMActivityLifecycImpl";
    public int count = 0;

    private EMMActivityLifecycImpl() {

    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ConfigUtil.getInst().activitySet.add(activity);
    }
    @Override
    public void onActivityStarted(Activity activity) {

    }
    @Override
    public void onActivityResumed(Activity activity) {
        if (ConfigUtil.getInst().isUncheckPin) {
            ConfigUtil.getInst().isUncheckPin = false;
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Checked on pause, before the matching resume resets the flag.
        if (ConfigUtil.getInst().isUncheckPin) {
            PINManager.getInstance(activity).setTemDisableScreenPermiss(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
