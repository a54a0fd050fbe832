package com.lanretia.https.util;

import android.content.Context;
import android.util.Log;

import com.lanretia.https.callback.BaseCallback;
import com.lanretia.log.DebugLogger;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * 请求失败的统一处理：有 http 状态码时回调该状态码，超时回调 408，其他异常回调 -1。
 */
public class ExceptionHandlerUtil {

    public static void handle(Context context, int httpCode, Exception exception, BaseCallback callback) {
        int code;
        if (httpCode != 0) {
            code = httpCode;
        } else if (exception instanceof SocketTimeoutException) {
            code = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        } else {
            code = -1;
        }
        if (exception != null) {
            DebugLogger.log(Log.DEBUG, "ExceptionHandlerUtil", "request error, httpcode:" + httpCode + " " + exception);
        }
        if (callback != null) {
            callback.onError(code);
        }
    }
}
