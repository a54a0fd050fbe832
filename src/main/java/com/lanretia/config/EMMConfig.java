package com.lanretia.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanretia.config.util.URLBuilder;

/**
 * EMM 服务器配置（serverip、serverport、mdmserverport、tunnel_server_ip、tunnel_server_port、
 * gateway_server_port、socket_server_port 等），保存在应用私有的 SharedPreferences 中。
 */
public class EMMConfig {

    private static final String CONFIG_FILE = "emm_config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
    }

    public static void saveConfig(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        getPreferences(context).edit().putString(key, value == null ? "" : value).commit();
    }

    /**
     * 未保存的键返回 ""。
     */
    public static String getConfig(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return getPreferences(context).getString(key, "");
    }

    /**
     * 服务器根地址，如 https://host:port。
     */
    public static String getHost(Context context) {
        return URLBuilder.buildURL(context);
    }
}
