package com.lanretia.secure.policy.net;

/**
 * wifi 连接结果回调
 */
public interface EMMWiFiConnectCallback {
    void onSuccess(String ssid);

    void onFailure(String ssid);
}
