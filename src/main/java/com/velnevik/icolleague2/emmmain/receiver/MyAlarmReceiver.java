/*
 * Queues an empty work intent on TrafficUtilsService for every broadcast received, so the alarm's
 * action and extras never reach the service.
 */
package com.velnevik.icolleague2.emmmain.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.emmmain.service.TrafficUtilsService;

public class MyAlarmReceiver extends BroadcastReceiver {
    public MyAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TrafficUtilsService.enqueueWork(context,new Intent());
    }
}
