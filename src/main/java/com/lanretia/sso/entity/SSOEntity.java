package com.lanretia.sso.entity;

/**
 * 单点登录接口返回的公共部分。
 */
public class SSOEntity {

    public int status;
    public String msg;
    public boolean ssostatus;
    /**
     * 原始返回文本
     */
    public String rawResult;

    public boolean isSsostatus() {
        return ssostatus;
    }

    public void setSsostatus(boolean ssostatus) {
        this.ssostatus = ssostatus;
    }
}
