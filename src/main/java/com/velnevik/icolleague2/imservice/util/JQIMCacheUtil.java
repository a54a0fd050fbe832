package com.velnevik.icolleague2.imservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velnevik.icolleague2.imservice.JQIMControl;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.bean.StatusCode;

/**
 * IM 服务的缓存：上下文、用户信息、状态、同步时间及推送设置（设置存于 SharedPreferences）
 */
public class JQIMCacheUtil {
    private static final String PREFS_NAME = "jqim_cache";
    private static final String KEY_TOKEN = "im_token";
    private static final String KEY_LAST_SYN_MSG_TIME = "last_syn_msg_time_";
    private static final String KEY_DEVICE_PUSH_TOKEN = "device_push_token";
    private static final String KEY_JQPUSH_SURPORT = "jqpush_surport";
    private static final String KEY_RECEIVE_NOTIFY = "enable_receive_notify_msg";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VIBRATION = "vibration";

    private static JQIMCacheUtil instance;

    private Context mContext;
    private JQIMUserInfo mJQIMUserInfo = new JQIMUserInfo();
    private StatusCode statusCode = StatusCode.UNLOGIN;
    private boolean isNetWorkAvailable;
    private JQIMControl jqimControl;
    private String devicePushToken;

    private JQIMCacheUtil() {
    }

    public static synchronized JQIMCacheUtil getInstance() {
        if (instance == null) {
            instance = new JQIMCacheUtil();
        }
        return instance;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private SharedPreferences getPrefs(Context context) {
        Context ctx = context != null ? context : mContext;
        if (ctx == null) {
            return null;
        }
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 当前用户信息，未设置时 token 取已保存的值
     */
    public JQIMUserInfo getmJQIMUserInfo() {
        if (TextUtils.isEmpty(mJQIMUserInfo.getToken())) {
            SharedPreferences prefs = getPrefs(null);
            if (prefs != null) {
                mJQIMUserInfo.setToken(prefs.getString(KEY_TOKEN, null));
            }
        }
        return mJQIMUserInfo;
    }

    public void setmJQIMUserInfo(JQIMUserInfo userInfo) {
        this.mJQIMUserInfo = userInfo != null ? userInfo : new JQIMUserInfo();
        saveToken(this.mJQIMUserInfo.getToken());
    }

    public void saveToken(String token) {
        mJQIMUserInfo.setToken(token);
        SharedPreferences prefs = getPrefs(null);
        if (prefs != null) {
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
    }

    public void clearToken() {
        mJQIMUserInfo.setToken(null);
        SharedPreferences prefs = getPrefs(null);
        if (prefs != null) {
            prefs.edit().remove(KEY_TOKEN).apply();
        }
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isNetWorkAvailable() {
        return isNetWorkAvailable;
    }

    public void setIsNetWorkAvailable(boolean isNetWorkAvailable) {
        this.isNetWorkAvailable = isNetWorkAvailable;
    }

    public JQIMControl getJqimControl() {
        return jqimControl;
    }

    public void setJqimControl(JQIMControl jqimControl) {
        this.jqimControl = jqimControl;
    }

    /**
     * 最后同步时间按用户分别保存
     */
    public long getLastSynMsgTime() {
        SharedPreferences prefs = getPrefs(null);
        if (prefs == null) {
            return 0L;
        }
        return prefs.getLong(KEY_LAST_SYN_MSG_TIME + getmJQIMUserInfo().getUserId(), 0L);
    }

    public void saveLastSynMsgTime(long time) {
        SharedPreferences prefs = getPrefs(null);
        if (prefs != null) {
            prefs.edit().putLong(KEY_LAST_SYN_MSG_TIME + getmJQIMUserInfo().getUserId(), time).apply();
        }
    }

    public String getDevicePushToken() {
        if (devicePushToken == null) {
            SharedPreferences prefs = getPrefs(null);
            if (prefs != null) {
                devicePushToken = prefs.getString(KEY_DEVICE_PUSH_TOKEN, null);
            }
        }
        return devicePushToken;
    }

    public void setDevicePushToken(String pushToken) {
        this.devicePushToken = pushToken;
        SharedPreferences prefs = getPrefs(null);
        if (prefs != null) {
            prefs.edit().putString(KEY_DEVICE_PUSH_TOKEN, pushToken).apply();
        }
    }

    public boolean getJQPushSurport(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs != null && prefs.getBoolean(KEY_JQPUSH_SURPORT, false);
    }

    public void setJQPushSurport(Context context, boolean surport) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_JQPUSH_SURPORT, surport).apply();
        }
    }

    public boolean getEnableReceiveNotifyMsg(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs == null || prefs.getBoolean(KEY_RECEIVE_NOTIFY, true);
    }

    public void setEnableReceiveNotifyMsg(Context context, boolean enable) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_RECEIVE_NOTIFY, enable).apply();
        }
    }

    public boolean getSound(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs == null || prefs.getBoolean(KEY_SOUND, true);
    }

    public void setSound(Context context, boolean enable) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_SOUND, enable).apply();
        }
    }

    public boolean getVibration(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs == null || prefs.getBoolean(KEY_VIBRATION, true);
    }

    public void setVibration(Context context, boolean enable) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_VIBRATION, enable).apply();
        }
    }
}
