package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * EMM 桌面的本地数据：号码黑名单、应用白名单（均为 json 数组字符串）、是否首次启动
 */
public class EMMDataUtil {

    private static final String PREFS_NAME = "emm_launcher_data";
    private static final String KEY_BLACK_LIST = "emm_black_list";
    private static final String KEY_WHITE_LIST = "emm_white_list";
    private static final String KEY_FIRST_START = "emm_is_first_start";

    private static EMMDataUtil instance;
    private SharedPreferences mPreferences;

    private EMMDataUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized EMMDataUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EMMDataUtil(context);
        }
        return instance;
    }

    public String getBlackList() {
        return mPreferences.getString(KEY_BLACK_LIST, "");
    }

    public void setBlackList(String blackList) {
        mPreferences.edit().putString(KEY_BLACK_LIST, blackList).apply();
    }

    public String getWhiteList() {
        return mPreferences.getString(KEY_WHITE_LIST, "");
    }

    public void setWhiteList(String whiteList) {
        mPreferences.edit().putString(KEY_WHITE_LIST, whiteList).apply();
    }

    public void setIsFirstStart(boolean isFirstStart) {
        mPreferences.edit().putBoolean(KEY_FIRST_START, isFirstStart).apply();
    }
}
