/*
 * Takes a snapshot of mobile and non-mobile byte counts into one of six rotating preference slots
 * and then arms a one-minute exact alarm to the alarm receiver, which keeps the sampling going.
 * The slot cursor "nums" lives in the same "PhoneData" preferences as the slots.
 */
package com.velnevik.icolleague2.emmmain.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;

import com.lanretia.secure.event.util.EMMTrafficMonitorUtil;
import com.velnevik.icolleague2.emmmain.receiver.MyAlarmReceiver;

public class TrafficUtilsService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    public static final int JOB_ID = 11;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, TrafficUtilsService.class, JOB_ID, work);
    }


    @Override
    protected void onHandleWork(Intent intent) {

        // MODE_PRIVATE is 0, so the sum is just the multi-process flag, which makes the
        // preferences reload from disk when another process has written them.
        SharedPreferences pref = getSharedPreferences("PhoneData",Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE);
        int nums=pref.getInt("nums", 1);
        long mobile=EMMTrafficMonitorUtil.getMobileRxBytes()+EMMTrafficMonitorUtil.getMobileTxBytes();
        // Non-mobile traffic is the total minus the mobile share, so it covers every non-mobile
        // interface, not only Wi-Fi.
        long wifi=(EMMTrafficMonitorUtil.getTotalRxBytes()+EMMTrafficMonitorUtil.getTotalTxBytes())-mobile;//其他的,主要为wifi
        SharedPreferences.Editor editor=pref.edit();
        editor.putLong("fourHourMobile"+nums, mobile);
        editor.putLong("fourHourWifi"+nums, wifi);
        // The cursor cycles from 1 to 6: a run with nums 6 writes fourHourMobile6 and
        // fourHourWifi6 and then resets the cursor to 1, so the next run overwrites slot 1.
        if(nums<6)
            editor.putInt("nums", nums+1);
        else
            editor.putInt("nums", 1);
        // commit writes synchronously, so the new cursor is stored before the next alarm can start
        // another run.
        editor.commit();

        AlarmManager manager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
        long triggerAtTime = SystemClock.elapsedRealtime()+1*60*1000L;//每隔1分钟发送一次广播
        Intent ni = new Intent(this, MyAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this,0,ni,0);
        // Below KitKat no alarm is set, so the chain of samples stops after this run.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        }

    }
}
