/*
 * Tracks how many activities are started but not yet stopped, which activity was seen last, and
 * the shared activity set, and uses them to decide when to show the gesture-lock screen. When a
 * logged-in user starts an activity that is not excluded, it schedules LockVerifyActivity to open
 * after 500 ms. The scheduled task checks the lock conditions again before launching. When the
 * count falls to zero, a logged-in user's background time is saved, a toast may be shown, and the
 * pending timer is cancelled. All of this state lives in the single instance INST, so start and
 * stop callbacks must reach that one object for the count to stay balanced.
 */
package com.velnevik.icolleague2.iclogin.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.icolleague2.iclogin.R;
import com.velnevik.icolleague2.iclogin.activity.LockVerifyActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.ui.pattern.LockCache;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Activity的生命周期回调接口的实现</p>
 */
public class ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {

    /**
     * Sole instance; the constructor is private, so every caller shares this count, timer and last
     * activity.
     */
    public static final ActivityLifecycleImpl INST = new ActivityLifecycleImpl();
    /**
     * Number of activities between onActivityStarted and onActivityStopped; zero means no activity
     * is started. Both paths in onActivityStarted increment it, so starts while logged out are
     * counted too and stops stay balanced.
     */
    public int count = 0;
    /**
     * Timer from the latest openPatternLock call; cancelled and cleared when count reaches zero.
     */
    private Timer lockTimer;
    private Activity lastActivity;

    private ActivityLifecycleImpl() {
    }

    public Activity getLastActivity() {
        return lastActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ConfigUtil.getInst().activitySet.add(activity);
        lastActivity = activity;
    }


    @Override
    public void onActivityStarted(Activity activity) {
        lastActivity = activity;
//        如果没有登录，只累计打开页面的数量，不做其他操作
        if (!CacheUtil.getInstance().isLogin()) {
            onAddOrMinusCount(activity, true);
            return;
        }

//        如果已经登录
        if (count == 0) {
            // When no lock is required, the background time is stored as -1 before the lock-screen
            // decision below.
            if (!isNeedOpenPatternLock(activity)) {
                LockCache.saveOnBackgroundTime(activity, -1L);
            }
            //第一个页面启动时，除手势密码页、闪屏页和推送启动页外，需要显示手势密码页面
            if (activity instanceof LockVerifyActivity
                    || activity.getClass().getSimpleName().equals("SplashActivity")
                    || activity.getClass().getSimpleName().equals("JQPushLauncherActivity")
                    || ConfigUtil.getInst().getTopActivity() instanceof LockVerifyActivity
                    || ConfigUtil.getInst().isUncheckPin) {
            } else {
                // Reached only when none of the exclusions hold; the real launch still waits for
                // the timer and a second isNeedOpenPatternLock check.
                openPatternLock(activity);
            }

        } else {
            // Later starts use the same exclusions except the push launcher, which is exempt only
            // when it is the first page.
            if (activity instanceof LockVerifyActivity
                    || activity.getClass().getSimpleName().equals("SplashActivity")
                    || ConfigUtil.getInst().getTopActivity() instanceof LockVerifyActivity
                    || ConfigUtil.getInst().isUncheckPin) {
            } else {
                openPatternLock(activity);
            }
        }
        onAddOrMinusCount(activity, true);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        String s = activity.getClass().getSimpleName();
        lastActivity = activity;
        ConfigUtil.exist = false;

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        onAddOrMinusCount(activity, false);
//        如果最后一个界面退出了，保存在后台的时间
        if (count == 0) {
            // Only a logged-in user gets a background time saved here.
            if (!CacheUtil.getInstance().isLogin()) {
            } else {
                LockCache.saveOnBackgroundTime(activity);
            }
            // exist is reset to false on every resume, so the toast shows unless something sets it
            // between the last resume and this stop.
            if (!ConfigUtil.exist) {
                String string = activity.getString(R.string.base_toast_goto_run_backgound, activity.getString(R.string.app_name));
                Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
            }
            // Timer.cancel discards a lock launch still waiting out its 500 ms, so it does not
            // fire after the app has gone to the background.
            if (lockTimer != null) {
                lockTimer.cancel();
                lockTimer = null;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ConfigUtil.getInst().activitySet.remove(activity);
        // Cleared only if it still points at this activity, so a newer activity recorded by a
        // later callback is kept.
        if (activity == lastActivity) {
            lastActivity = null;
        }
    }

    private void onAddOrMinusCount(Activity activity, boolean isAdd) {
        if (isAdd) {
            count++;
        } else {
            count--;
        }

    }

    public int getCount() {
        return count;
    }

    /**
     * Runs on the Timer's own thread 500 ms after scheduling, and checks isNeedOpenPatternLock
     * again so that changes made during the delay are respected.
     */
    class LockTimerTask extends TimerTask {
        Context context;

        LockTimerTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Intent intent = new Intent(context, LockVerifyActivity.class);
            if (isNeedOpenPatternLock(context)) {
                context.startActivity(intent);
            }
        }
    }


    /**
     * Each call replaces lockTimer with a new Timer, so only the latest one is held for
     * cancelling.
     */
    public void openPatternLock(Context context) {
        lockTimer = new Timer();
        lockTimer.schedule(new LockTimerTask(context), 500);
    }

    /**
     * True only if the lock is switched on for the stored lock user, that user has a non-empty
     * password, and LockCache.isPassLimitTime returns true. For example, a lock that is on but has
     * an empty password gives false without isPassLimitTime being called.
     */
    public boolean isNeedOpenPatternLock(Context context) {
        String lockUserId = LockCache.getLockUserId(context);
        boolean needOpenPattern = LockCache.getOpenPattern(context, lockUserId) && !TextUtils.isEmpty(LockCache.getPassword(context, lockUserId));
        if (needOpenPattern) {
            needOpenPattern = LockCache.isPassLimitTime(context);
        }
        return needOpenPattern;
    }


}
