package com.lanretia.config.constant;

/**
 * 请求出错码（http 状态码、超时 408、无网络 -1）对应的提示信息。
 */
public class ErrorCode {

    public static final int NO_NETWORK = -1;

    public static final int TIME_OUT = 408;

    public static String getMsg(int errorNo) {
        switch (errorNo) {
            case NO_NETWORK:
                return "网络不可用，请检查网络连接";
            case TIME_OUT:
                return "请求超时，请稍后重试";
            case 404:
                return "请求的服务不存在(404)";
            default:
                if (errorNo >= 500) {
                    return "服务器内部错误(" + errorNo + ")";
                }
                return "服务器连接失败(" + errorNo + ")";
        }
    }
}
