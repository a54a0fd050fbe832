/*
 * Reduces a failed request to one error code and reports it. The HTTP status is used, unless an
 * exception is passed, in which case JQErrorCode maps the exception instead. The callback gets
 * that code with a null message. The code and its text from JQErrorCode.getMsg are logged at debug
 * level, and the second overload only adds the URL to that log line.
 */
package com.velnevik.sdktools.net.core;

import android.content.Context;
import android.util.Log;

import com.velnevik.sdktools.log.JQLogUtil;
import com.velnevik.sdktools.net.entity.JQErrorCode;
import com.velnevik.sdktools.net.listen.JQResponseCallback;

/**
 * 网络请求 失败捕捉封装
 */
public class JQExceptionHandlerUtil {

    /**
     * 网络请求 失败捕捉统一 处理
     * @param context
     * @param httpcode
     * @param e
     */
    public static void handle(Context context,int httpcode,Exception e,JQResponseCallback callback){

        int errorCode =httpcode;

        if(e != null){
            errorCode = JQErrorCode.getErrorCode(e);
        }

        if (callback != null) {
            // When context is null the callback is skipped even if it is set, but the log line
            // below is still written.
            if(context != null){
                callback.onError(errorCode, null);
            }
        }
        JQLogUtil.log(Log.DEBUG, JQExceptionHandlerUtil.class.getSimpleName(), "httpcode:" + httpcode + " ; errorCode = " + errorCode + "  :  "+ JQErrorCode.getMsg(context, errorCode), e);
    }

    /**
     * 网络请求 失败捕捉统一 处理
     * @param context
     * @param httpcode
     * @param url
     * @param e
     */
    public static void handle(Context context,int httpcode,String url,Exception e,JQResponseCallback callback){

        int errorCode =httpcode;

        if(e != null){
            errorCode = JQErrorCode.getErrorCode(e);
        }

        if (callback != null) {
            if(context != null){
                callback.onError(errorCode, null);
            }
        }
        JQLogUtil.log(Log.DEBUG, JQExceptionHandlerUtil.class.getSimpleName(), "httpcode:" + httpcode + " ; errorCode = " + errorCode +" url:"+url+ " "+ JQErrorCode.getMsg(context, errorCode), e);
    }


}
