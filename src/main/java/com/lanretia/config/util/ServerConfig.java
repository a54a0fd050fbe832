package com.lanretia.config.util;

/**
 * SDK 使用的服务器地址（由宿主在初始化时从自己的服务器配置复制过来）。
 */
public class ServerConfig {

    private static ServerConfig instance;

    public String emmServer;
    public String emmApiPort;
    public String emmMDMPort;
    public String emmTunnelHost;
    public String emmTunnelPort;

    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }
}
