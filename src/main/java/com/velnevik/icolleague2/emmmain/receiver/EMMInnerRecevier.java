package com.velnevik.icolleague2.emmmain.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.emmmain.activity.EMMDeviceLockScreenActivity;

/**
 * 设备锁屏页面注册的系统对话框关闭广播：按下 Home 键或最近任务键时，把锁屏页面重新带回前台
 */
public class EMMInnerRecevier extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)
                || TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
            Intent lockIntent = new Intent(context, EMMDeviceLockScreenActivity.class);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(lockIntent);
        }
    }
}
