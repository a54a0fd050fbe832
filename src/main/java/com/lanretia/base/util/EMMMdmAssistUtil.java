package com.lanretia.base.util;

import android.content.Context;
import android.content.Intent;

/**
 * 与 MDM 助手应用（com.lanretia.appiron.mdmassist，厂商定制 ROM 上执行设备管控）的广播通信。
 */
public class EMMMdmAssistUtil {

    public static final String MDM_ASSIST_PACKAGE = "com.lanretia.appiron.mdmassist";

    public static final String MDM_ASSIST_ACTION = "com.lanretia.appiron.mdmassist.action";

    /**
     * 通知助手执行一项管控。
     *
     * @param key    管控项，如 notify_init、notify_device_admin、notify_home_button_disable
     * @param enable 开关类管控的值，其他为 null
     * @param value  附加值（如设备管理器组件），没有时为 null
     */
    public static void sendBroadcastReceiver(Context context, String key, Boolean enable, String value) {
        Intent intent = new Intent(MDM_ASSIST_ACTION);
        intent.setPackage(MDM_ASSIST_PACKAGE);
        intent.putExtra("key", key);
        if (enable != null) {
            intent.putExtra("enable", enable.booleanValue());
        }
        if (value != null) {
            intent.putExtra("value", value);
        }
        intent.putExtra("from_package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 启动助手应用（未安装时不做任何事）。
     */
    public static void startMDMAssistApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(MDM_ASSIST_PACKAGE);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 让助手静默完成自身的权限设置。
     */
    public static void slientSet(Context context) {
        sendBroadcastReceiver(context, "notify_slient_set", null, null);
    }
}
