package com.lanretia.base.entity;

/**
 * 安全策略检查不通过时的处理方式。
 */
public enum PolicyActionType {
    /**
     * 只记录日志
     */
    ONLY_LOG,
    /**
     * 提示
     */
    TIP,
    /**
     * 禁止使用
     */
    DISABLE_USE,
    /**
     * 退出应用
     */
    EXIT_APP,
    /**
     * 锁屏
     */
    LOCK_SCREEN,
    /**
     * 注销登录
     */
    LOGOUT,
    /**
     * 设为默认短信应用
     */
    SET_DEFAULT_SMS
}
