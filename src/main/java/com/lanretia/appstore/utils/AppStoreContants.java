package com.lanretia.appstore.utils;

/**
 * 应用商店常量：应用的网络接入类型(App.gatewaytype)
 */
public class AppStoreContants {
    /** 隧道接入 */
    public static final String NETWORK_TYPE_TUNNEL = "1";
    /** 应用层网关接入 */
    public static final String NETWORK_TYPE_GATEWAY = "2";
    /** VPN 接入 */
    public static final String NETWORK_TYPE_VPN = "3";
}
