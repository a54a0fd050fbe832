package com.lanretia.sso.callback;

/**
 * 单点登录接口回调：成功 onSuccess，服务端返回失败 onFailure，请求出错 onError。
 */
public interface SSOCallback {

    void onStart();

    void onSuccess(String result);

    void onFailure(int errorCode, String errorMessage);

    void onError(int errorCode, String errorMessage);
}
