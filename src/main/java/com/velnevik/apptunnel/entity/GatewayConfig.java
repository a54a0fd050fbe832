package com.velnevik.apptunnel.entity;

import java.io.Serializable;

/**
 * 网关业务配置（认证返回的 GatewayConfig 项）
 * Gateway business configuration (an item of GatewayConfig in the auth response)
 */
public class GatewayConfig implements Serializable {
    private String serverName;
    private String appName;
    private int serverID;
    private String serverIP;
    private int serverPort;
    private int serverRunstarte;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setServerRunstarte(int serverRunstarte) {
        this.serverRunstarte = serverRunstarte;
    }

    @Override
    public String toString() {
        return "GatewayConfig{serverName='" + serverName + "', appName='" + appName + "', serverID=" + serverID
                + ", serverIP='" + serverIP + "', serverPort=" + serverPort + ", serverRunstarte=" + serverRunstarte + "}";
    }
}
