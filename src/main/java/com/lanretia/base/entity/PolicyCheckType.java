package com.lanretia.base.entity;

/**
 * 安全策略检查项。
 */
public enum PolicyCheckType {
    ROOT,
    VERSION_NOT_ALLOW,
    BLACK_LIST,
    WHITE_LIST,
    SIM_CHANGE,
    WIFI_CHECK,
    GEO_FENCE,
    IN_FENCE_CHECK,
    SYS_PWD,
    EMM_PIN_PWD,
    SECURITY_AUDIT
}
