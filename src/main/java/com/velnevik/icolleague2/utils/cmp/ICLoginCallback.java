package com.velnevik.icolleague2.utils.cmp;

/**
 * 登录结果回调
 */
public interface ICLoginCallback {
    void loginSuccess();

    void loginFail(String errorMsg);
}
