package com.lanretia.config.constant;

/**
 * EMM 服务器返回的 status：2000 为成功；其余为失败，其中一些要求退出、重新登录或重新验证
 * （与应用锁验证页 LockVerifyActivity 对这些状态的处理一致）。
 */
public class ResponseStatus {

    public static final int SUCCESS = 2000;

    /**
     * 令牌失效
     */
    public static final int TOKEN_INVALID = 6001;

    /**
     * 设备状态异常，需重新登录
     */
    public static final int DEVICE_LOGOUT = 6002;

    /**
     * 禁止使用，需退出应用
     */
    public static final int EXIT_APP = 6003;

    /**
     * 会话过期
     */
    public static final int SESSION_OUT_OF_DATE = 6010;

    /**
     * 密码已过期，需重新验证（修改密码）
     */
    public static final int PASSWORD_OUT_OF_DATE = 6043;

    /**
     * 设备已注销
     */
    public static final int DEVICE_STATE_LOGOUT = 6051;

    public static String getMsg(int status) {
        switch (status) {
            case SUCCESS:
                return "成功";
            case TOKEN_INVALID:
                return "登录信息已失效，请重新登录";
            case DEVICE_LOGOUT:
            case DEVICE_STATE_LOGOUT:
                return "设备状态已变更，请重新登录";
            case EXIT_APP:
                return "当前设备禁止使用";
            case SESSION_OUT_OF_DATE:
                return "会话已过期，请重新登录";
            case PASSWORD_OUT_OF_DATE:
                return "密码已过期，请修改密码";
            default:
                return "请求失败(" + status + ")";
        }
    }

    public static boolean isExitState(int status) {
        return status == EXIT_APP;
    }

    public static boolean isReloginState(int status) {
        return status == TOKEN_INVALID || status == DEVICE_LOGOUT || status == SESSION_OUT_OF_DATE
                || status == DEVICE_STATE_LOGOUT;
    }

    public static boolean isReVerifyState(int status) {
        return status == PASSWORD_OUT_OF_DATE;
    }
}
