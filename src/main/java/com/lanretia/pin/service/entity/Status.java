package com.lanretia.pin.service.entity;

/**
 * 应用锁状态：打开验证页面、忘记密码。
 */
public enum Status {
    INIT_VERIFY,
    FORGET
}
