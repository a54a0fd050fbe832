package com.lanretia.base.util;

import android.content.Context;

/**
 * MDM 助手应用的调用接口。项目中没有助手的 AIDL 定义，这里经助手的广播通道（EMMMdmAssistUtil）下发同样的指令。
 */
public class EMMMdmAidlUtil {

    public interface IMDMAssist {

        void sendBroadcastReceiver(Context context, String key, Boolean enable, String value);

        void slientSet(Context context);
    }

    private static final IMDMAssist ASSIST = new IMDMAssist() {
        @Override
        public void sendBroadcastReceiver(Context context, String key, Boolean enable, String value) {
            EMMMdmAssistUtil.sendBroadcastReceiver(context, key, enable, value);
        }

        @Override
        public void slientSet(Context context) {
            EMMMdmAssistUtil.slientSet(context);
        }
    };

    public static IMDMAssist getAsInterface() {
        return ASSIST;
    }

    /**
     * 启动助手应用。
     *
     * @param isShow 是否显示助手界面；false 时只在后台拉起
     */
    public static void startMDMAssistApp(Context context, boolean isShow) {
        if (isShow) {
            EMMMdmAssistUtil.startMDMAssistApp(context);
        } else {
            EMMMdmAssistUtil.sendBroadcastReceiver(context, "notify_start", null, null);
        }
    }
}
