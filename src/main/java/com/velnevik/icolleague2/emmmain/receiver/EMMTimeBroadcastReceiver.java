/*
 * Queues an empty work intent on EMMTimeService for each broadcast received; the broadcast's
 * action and extras are not forwarded.
 */
package com.velnevik.icolleague2.emmmain.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.emmmain.service.EMMTimeService;

public class EMMTimeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EMMTimeService.enqueueWork(context, new Intent());
    }
}
