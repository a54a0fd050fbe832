package com.velnevik.icolleague2.imservice.bean;

import java.io.Serializable;

/**
 * IM 用户信息
 */
public class JQIMUserInfo implements Serializable {
    private String token;
    private String userId;
    private String userCode;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
