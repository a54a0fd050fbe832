package com.lanretia.base.action;

/**
 * MDM 服务器连接状态回调。
 */
public interface IEMMMDMConnectionStateCallback {

    void connectionStateCallback(int state);
}
