package com.velnevik.apptunnel.auth;

/**
 * 隧道认证回调
 * Tunnel authentication callback
 */
public interface AuthTunnelCallback {

    void onSuccess();

    void onError(int code, String msg);
}
