package com.lanretia.base.listener;

/**
 * MDM 连接状态监听。
 */
public interface EMMMDMStatusListener {

    void connectting();

    void isSocketConnectSuccess(boolean isSuccess);

    void onlineSuccess();
}
