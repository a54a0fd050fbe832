/*
 * Reports an authentication outcome: cookie, device key and result, or an error code with a
 * message.
 */
package com.velnevik.apptunnel.auth;

/**
 * 认证回调接口
 */
public interface AuthCallback2 {

    void onSuccess(String cookie, String deviceKey, String authResult);

    void onFailure(int errorCode, String message);
}
