package com.lanretia.mdm;

/**
 * 与 MDM 服务器的连接状态
 */
public enum MDMConnectState {
    SUCCESS,
    FAIL
}
