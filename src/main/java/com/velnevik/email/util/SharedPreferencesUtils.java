package com.velnevik.email.util;

import android.content.Context;

import com.velnevik.icolleague2.utils.CacheUtil;

/**
 * 邮件模块的简单键值存储（按文件名分开）
 */
public class SharedPreferencesUtils {

    /**
     * @return 没有保存过时为 ""
     */
    public static String getData(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveData(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * 当前登录的 IC 账号
     */
    public static String getICUserName(Context context) {
        String userName = CacheUtil.getInstance().getUserName();
        return userName == null ? "" : userName;
    }
}
