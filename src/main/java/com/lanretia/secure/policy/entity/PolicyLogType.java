package com.lanretia.secure.policy.entity;

/**
 * 策略违规日志的类型
 */
public enum PolicyLogType {
    /** root */
    ROOT,
    /** 系统版本不合规 */
    VERSION_CHECK,
    /** 更换SIM卡 */
    CHANGE_SIM,
    /** 系统锁屏密码 */
    SYS_LOCK,
    /** EMM 锁屏密码 */
    EMM_LOCK,
    /** 应用黑名单 */
    BLACK_LIST,
    /** 应用白名单 */
    WHITE_LIST,
    /** wifi 黑白名单 */
    WIFI_CHECK,
    /** 地理围栏 */
    GEO_FENCE
}
