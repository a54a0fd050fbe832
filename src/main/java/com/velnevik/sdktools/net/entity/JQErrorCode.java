/*
 * Translates failures into the negative error codes declared here and turns those codes into
 * readable messages. getErrorCode classifies a caught exception into one code. getMsg maps a code
 * to a string resource name and resolves it through the app's resources. isServerError groups the
 * codes for failures to reach or hear back from the server. The code values are not contiguous:
 * -16 and -17 follow -9.
 */
package com.velnevik.sdktools.net.entity;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLHandshakeException;

/**
 * 错误常量
 */
public class JQErrorCode {
    /**
     * 未知错误
     */
    public static final int UNKNOW_ERROR = 0;
    /**
     * 无网络
     */
    public static final int NO_NETWORK = -1;
    /**
     * 连接自己的服务器错误
     */
    public static final int CONNECTION_SERVER_ERROR = -2;
    /**
     * 请求参数错误,请根据实际情况返回
     */
    public static final int PARAMETER_ERROR = -3;
    /**
     * 解析数据出错,请根据实际情况返回
     */
    public static final int PARSE_JSON_ERROR = -4;
    /**
     * http响应错误
     */
    public static final int RESPONSE_ERROR = -5;
    /**
     * 请求头域错误或body错误
     */
    public static final int HOST_ERROR = -6;
    /**
     * 请求超时
     */
    public static final int SOCKET_TIMEOUT = -7;
    /**
     * 无法解析主机
     */
    public static final int UNKNOW_HOST = -8;
    /**
     * 建立连接时出错
     */
    public static final int CONNECTION_ERROR = -9;
    /**
     * socket已经断开
     */
    public static final int SOCKET_DISCONNECT = -17;
    /**
     * 校验服务器证书时出错
     */
    public static final int VERIFY_CA_FAIL = -16;


    /**
     * 根据错误码获取网络错误信息
     */
    public static String getMsg(Context context, int code) {
        // An empty name means no case matched, so the resource lookup below is skipped and the
        // fallback text is returned.
        String errorName = "";

        try {
            // Example: SOCKET_TIMEOUT (-7) selects "jq_net_request_timed_out". That name is then
            // looked up as a string resource in the caller's package.
            switch (code) {
                case UNKNOW_ERROR:
                    errorName = "jq_net_unknown_exception";
                    break;
                case NO_NETWORK:
                    errorName = "jq_net_network_not_available";
                    break;
                case CONNECTION_SERVER_ERROR:
                    errorName = "jq_net_server_connection_failed";
                    break;
                case PARAMETER_ERROR:
                    errorName = "jq_net_request_parameter_error";
                    break;
                case PARSE_JSON_ERROR:
                    errorName = "jq_net_parse_json_error";
                    break;
                case RESPONSE_ERROR:
                    errorName = "jq_net_http_return_message_error";
                    break;
                case HOST_ERROR:
                    errorName = "jq_net_no_server";
                    break;
                case SOCKET_TIMEOUT:
                    errorName = "jq_net_request_timed_out";
                    break;
                case UNKNOW_HOST:
                    errorName = "jq_net_network_access_error";
                    break;
                case CONNECTION_ERROR:
                    errorName = "jq_net_connection_server_exception";
                    break;
                case SOCKET_DISCONNECT:
                    errorName = "jq_net_verify_socket_disconnect";
                    break;
                case VERIFY_CA_FAIL:
                    errorName = "jq_net_verify_server_failed";
                    break;
                // Any code not declared above leaves errorName empty.
                default:
                    break;
            }
            if (context != null && !TextUtils.isEmpty(errorName)) {

                // getIdentifier returns 0 when no string resource with that name exists in the
                // package, which the id > 0 check below treats as not found.
                int id = context.getResources().getIdentifier(errorName, "string", context.getPackageName());
                if (id > 0) {
                    return context.getString(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached on a null context, an unknown code, a missing resource or any exception.
        // It returns the resource name itself as text, without resolving it.
        return "jq_net_network_request_exception";

    }

    /**
     * The branches are tested in order, so the more specific IOException subtypes come before the
     * final test on a generic IOException message. A null exception gives UNKNOW_ERROR.
     */
    public static int getErrorCode(Exception e) {
        int errorCode = UNKNOW_ERROR;
        if (e != null) {
            // This is tested first so that a timeout is never reported as a general connection
            // failure.
            if (e instanceof SocketTimeoutException) {
                errorCode = SOCKET_TIMEOUT;
            } else if (e instanceof ProtocolException) {
                errorCode = SOCKET_DISCONNECT;
            } else if (e instanceof UnsupportedEncodingException) {
                errorCode = PARAMETER_ERROR;
            } else if (e instanceof IllegalArgumentException) {
                errorCode = HOST_ERROR;
            } else if (e instanceof IllegalStateException) {
                errorCode = RESPONSE_ERROR;
            } else if (e instanceof UnknownHostException) {
                errorCode = UNKNOW_HOST;
            } else if (e instanceof ConnectException) {
                errorCode = CONNECTION_ERROR;
            } else if (e instanceof SSLHandshakeException || e instanceof KeyStoreException
                    || e instanceof NoSuchAlgorithmException || e instanceof KeyManagementException
                    || (e instanceof IOException && e.getMessage() != null && e.getMessage().contains("Hostname")
                    && e.getMessage().contains("was not verified"))
            ) {
                // This covers handshake and key-setup failures, and any IOException whose message
                // contains both "Hostname" and "was not verified".
                errorCode = VERIFY_CA_FAIL;
            } else {
                // Every other non-null exception lands here, including IOExceptions that no branch
                // above matches.
                errorCode = CONNECTION_SERVER_ERROR;
            }
        } else {
            errorCode = UNKNOW_ERROR;
        }

        return errorCode;
    }


    /**
     * This is true for UNKNOW_ERROR (0), CONNECTION_SERVER_ERROR, HOST_ERROR, UNKNOW_HOST and
     * SOCKET_TIMEOUT. Every other code gives false.
     */
    public static boolean isServerError(int errorCode) {
        if (0 == errorCode
                || CONNECTION_SERVER_ERROR == errorCode
                || HOST_ERROR == errorCode
                || UNKNOW_HOST == errorCode
                || SOCKET_TIMEOUT == errorCode) {
            return true;
        }
        return false;
    }
}
