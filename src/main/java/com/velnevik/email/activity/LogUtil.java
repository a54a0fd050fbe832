package com.velnevik.email.activity;

import android.util.Log;

/**
 * 邮件模块的调试日志
 */
public class LogUtil {

    public static void showLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
