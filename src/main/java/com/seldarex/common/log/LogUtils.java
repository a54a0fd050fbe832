package com.seldarex.common.log;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    public static void writeLogStr(String tag, String msg) {
	Log.i(tag, String.valueOf(msg));
    }
}
