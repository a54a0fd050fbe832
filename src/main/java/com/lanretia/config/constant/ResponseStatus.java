package com.lanretia.config.constant;

/**
 * EMM 服务器返回的 status：2000 为成功；会话/令牌失效需要重新登录。
 */
public class ResponseStatus {

    public static final int SUCCESS = 2000;

    /**
     * 令牌失效
     */
    public static final int TOKEN_INVALID = 6001;

    /**
     * 会话过期
     */
    public static final int SESSION_OUT_OF_DATE = 6010;

    public static String getMsg(int status) {
        switch (status) {
            case SUCCESS:
                return "成功";
            case TOKEN_INVALID:
                return "登录信息已失效，请重新登录";
            case SESSION_OUT_OF_DATE:
                return "会话已过期，请重新登录";
            default:
                return "请求失败(" + status + ")";
        }
    }

    public static boolean isReloginState(int status) {
        return status == TOKEN_INVALID || status == SESSION_OUT_OF_DATE;
    }

    /**
     * 需要退出应用的状态：服务器未定义此类状态码。
     */
    public static boolean isExitState(int status) {
        return false;
    }

    /**
     * 需要重新验证的状态：服务器未定义此类状态码。
     */
    public static boolean isReVerifyState(int status) {
        return false;
    }
}
