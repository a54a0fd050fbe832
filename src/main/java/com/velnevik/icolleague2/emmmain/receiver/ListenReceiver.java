/*
 * Starts ListenService with an explicit intent on every broadcast, whatever its action; repeated
 * broadcasts reach an already running service through startService.
 */
package com.velnevik.icolleague2.emmmain.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.emmmain.service.ListenService;

public class ListenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent gsonService = new Intent(context, ListenService.class);
        context.startService(gsonService);
    }
}
