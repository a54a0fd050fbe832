package com.lanretia.config.constant;

import android.content.Context;
import android.content.res.Configuration;

/**
 * SDK 常量：设备类型、应用内广播 action（与宿主 utils.Constants 的 action 取值一致）。
 */
public class Constants {

    private static final String APPSTORE_REFRESH_ACTION = "APPSTORE_REFRESH_ACTION";
    private static final String EMM_MESSAGE_ACTION = "action.EMM_MESSAGE_ACTION";
    private static final String IC_MAIN_REFRESH_ACTION = "action.IC_MAIN_REFRESH_ACTION";

    public static String getAppStoreRefreshAction(Context context) {
        return context != null ? context.getPackageName() + "." + APPSTORE_REFRESH_ACTION : APPSTORE_REFRESH_ACTION;
    }

    public static String getEMMMsgAction(Context context) {
        return context != null ? context.getPackageName() + "." + EMM_MESSAGE_ACTION : EMM_MESSAGE_ACTION;
    }

    public static String getICMainRefreshAction(Context context) {
        return context != null ? context.getPackageName() + "." + IC_MAIN_REFRESH_ACTION : IC_MAIN_REFRESH_ACTION;
    }

    /**
     * 上报给 EMM 服务器的设备类型。
     */
    public static class EMMPhoneType {

        public static final String PHONE_TYPE = "android_phone";

        public static final String PAD_TYPE = "android_pad";

        public static String getType(Context context) {
            if (context != null && (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return PAD_TYPE;
            }
            return PHONE_TYPE;
        }
    }
}
