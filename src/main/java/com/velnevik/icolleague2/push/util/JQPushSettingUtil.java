package com.velnevik.icolleague2.push.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.push.bean.JQPushOptionConfig;

/**
 * 推送设置：推送配置、绑定推送服务时的 token 及绑定状态（token 与绑定状态存于 SharedPreferences）
 */
public class JQPushSettingUtil {
    private static final String PREFS_NAME = "jqpush_setting";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BIND = "has_bind_service";

    private static JQPushSettingUtil instance;

    private final JQPushOptionConfig jqPushOptionConfig;

    private JQPushSettingUtil() {
        jqPushOptionConfig = new JQPushOptionConfig();
        jqPushOptionConfig.setMsgType(JQIMObserverType.IC_MESSAGE);
    }

    public static synchronized JQPushSettingUtil getInstance() {
        if (instance == null) {
            instance = new JQPushSettingUtil();
        }
        return instance;
    }

    public JQPushOptionConfig getJqPushOptionConfig() {
        return jqPushOptionConfig;
    }

    private SharedPreferences getPrefs() {
        Context context = JQIMCacheUtil.getInstance().getmContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? null : prefs.getString(KEY_TOKEN, null);
    }

    public boolean hasBindService() {
        SharedPreferences prefs = getPrefs();
        return prefs != null && prefs.getBoolean(KEY_BIND, false);
    }

    /**
     * 绑定成功后保存 token
     */
    public void saveBindService(String token) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_TOKEN, token).putBoolean(KEY_BIND, true).apply();
        }
    }

    /**
     * 注销后清除 token 与绑定状态
     */
    public void clearBindService() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().remove(KEY_TOKEN).putBoolean(KEY_BIND, false).apply();
        }
    }
}
