package com.velnevik.apptunnel.auth;

/**
 * 隧道运行中的错误回调
 * Callback for errors reported by the running tunnel
 */
public interface TunnelErrorCallback {

    void onError(int code);
}
