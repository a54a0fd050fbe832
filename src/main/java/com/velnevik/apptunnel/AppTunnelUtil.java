package com.velnevik.apptunnel;

import android.content.Context;

import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.apptunnel.entity.GatewayConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 隧道对外接口
 * Public facade of the tunnel
 */
public class AppTunnelUtil {

    /**
     * 域名 -> 地址
     */
    private static volatile Map<String, String> domainConfig = new HashMap<String, String>();
    /**
     * 业务名 -> 网关配置
     */
    private static volatile Map<String, GatewayConfig> configMap = new HashMap<String, GatewayConfig>();

    /**
     * 创建隧道的回调 Handler，需在有 Looper 的线程调用
     * Creates the tunnel's handlers; call on a thread with a Looper
     */
    public static void initHandler() {
        TunnelProxyManager.getInstance().initHandlers();
    }

    public static void setLogPath(String path) {
        TunnelProxyManager.getInstance().setLogPath(path);
    }

    public static String getTunnelIp() {
        return TunnelProxyManager.getInstance().getTunnelIp();
    }

    public static Map<String, String> getDomainConfig() {
        return domainConfig;
    }

    public static void setDomainConfig(Map<String, String> config) {
        domainConfig = config == null ? new HashMap<String, String>() : config;
    }

    public static Map<String, GatewayConfig> getConfigMap() {
        return configMap;
    }

    /**
     * 保存认证返回的网关配置，启动业务代理时按业务名取用
     * Keeps the gateway configs of the auth response; business proxies are started from them
     */
    public static void setConfigMap(Map<String, GatewayConfig> config) {
        configMap = config == null ? new HashMap<String, GatewayConfig>() : config;
        TunnelProxyManager.getInstance().setGatewayConfigs(configMap);
    }

    /**
     * 初始化隧道（未初始化时），并经隧道认证代理认证；authUrl 为服务器上的路径
     * Initializes the tunnel when not yet done, then authenticates through the tunnel's auth proxy
     */
    public static void authTunnel(Context context, String tunnelIp, int tunnelPort, String authUrl,
                                  Map<String, String> params, AuthTunnelCallback callback) {
        if (TunnelProxyManager.getInstance().isTunnelIpEmpty()) {
            TunnelProxyManager.getInstance().initProxy(context, tunnelIp, tunnelPort);
        }
        TunnelProxyManager.getInstance().authTunnel(context, authUrl, params, callback);
    }

    /**
     * 启动业务代理，返回 10000 成功，10001 失败，10003 未找到配置
     */
    public static int startBusinessProxy(String businessName) {
        return TunnelProxyManager.getInstance().startBusinessProxy(businessName);
    }

    public static boolean isAuthSuccess() {
        return TunnelProxyManager.getInstance().isAuthSucceeded();
    }

    public static int getBusinessBindPortByUrl(String url) {
        return TunnelProxyManager.getInstance().getBusinessBindPortByUrl(url);
    }
}
