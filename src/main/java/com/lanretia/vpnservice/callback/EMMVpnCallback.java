package com.lanretia.vpnservice.callback;

/**
 * VPN 启动结果回调。
 */
public interface EMMVpnCallback {

    void onSuccess();

    void onFail();
}
