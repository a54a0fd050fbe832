package com.lanretia.tools.callback;

import com.lanretia.tools.response.AuthResponse;

/**
 * 账号认证类请求（修改密码、二级用户注销）回调
 */
public interface AuthCallback {
    void onStart();

    void onSuccess(AuthResponse response);

    void onFailure(int errorCode, String message);

    void onError(String error);
}
