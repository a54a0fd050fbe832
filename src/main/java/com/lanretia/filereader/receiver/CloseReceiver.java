/*
 * Broadcast receiver that deletes the file whose path arrives in the intent's "CurrentPath" extra,
 * and only if that file exists.
 */
package com.lanretia.filereader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class CloseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String CurrentPath = intent.getExtras().getString("CurrentPath");
		File file = new File(CurrentPath);
		if (file.exists()){
			file.delete();
		}
	}

}
