package com.lanretia.mdm.callback;

/**
 * MDM 长连接状态回调
 */
public interface IMDMConnectionCallback {
    void onMDMConnectionSuccess();

    void onMDMConnectionFailed(int errorCode);

    void onMDMConnectionTimeout();
}
