package com.lanretia.mdm;

/**
 * 当前与 MDM 服务器的连接状态
 */
public class MDMConnectStateUtil {
    public static volatile MDMConnectState state = MDMConnectState.FAIL;
}
