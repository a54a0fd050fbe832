package com.lanretia.sso.model;

import com.lanretia.sso.entity.SSOEntity;

/**
 * 单点登录令牌。
 */
public class SSOTokenEntity extends SSOEntity {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
