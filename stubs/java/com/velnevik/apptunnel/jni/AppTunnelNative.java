// Stand-in for the native app tunnel library (JNI, not loadable on the JVM): a pass-through "tunnel" that binds each business to its own server port on this machine.
package com.velnevik.apptunnel.jni;

import java.util.HashMap;
import java.util.Map;

public class AppTunnelNative {
    private static final Map<String, Integer> portsByUrl = new HashMap<String, Integer>();
    private static final Map<String, Integer> portsByName = new HashMap<String, Integer>();

    public static synchronized int LGWSendConfigInfo(String serverName, String appName, String tunnelIp,
            String serverUrl, String serverIp, int serverPort, int tunnelPort, int type, int serverId) {
        portsByUrl.put(serverUrl, serverPort);
        portsByName.put(serverName, serverPort);
        return 1;
    }

    public static synchronized int getBusinessBindPort(String businessName) {
        Integer port = portsByName.get(businessName);
        return port == null ? 0 : port;
    }

    public static synchronized int getBusinessBindPortByUrl(String url) {
        Integer port = portsByUrl.get(url);
        return port == null ? 0 : port;
    }

    public static synchronized void closeServer() {
        portsByUrl.clear();
        portsByName.clear();
    }

    public static int localProxyInit() {
        return 0;
    }

    public static int localProxyRecreate() {
        return 0;
    }

    public static void AuthASTokenGetBoxKeyAndThirdToken() {
    }

    public static void setThirdInfo(String appId, String tailLocationInfo) {
    }

    public static void setThirdServerAddr(String ip, int port) {
    }

    public static void setProxyAddr(String url, int port) {
    }

    public static void setProxySession(String session) {
    }

    public static void setLogPath(String path) {
    }

    public static void setProxyTunnleLog(int level) {
    }

    public static void setProxyTunnleAndroidType(int type) {
    }

    public static void setProxyTunnleVersion(int version) {
    }

    public static void setProxyTunnleTLSType(int type) {
    }

    public static void setProxyTunnleSSLType(int type) {
    }

    public static void setKeyPass(String keyPass) {
    }

    public static void setCertPath(String signCertPath, String signKeyPath, String rootCaPath) {
    }

    public static void setGMCertPath(String signCertPath, String signKeyPath, String encCertPath,
            String encKeyPath, String rootCaPath) {
    }

    public static void setCertDatas(byte[] certData, byte[] privateKey, byte[] rootData) {
    }

    public static void setGMCertDatas(byte[] signCertData, byte[] signPrivateKey, byte[] encryptCertData,
            byte[] encryptPrivateKey, byte[] rootData) {
    }
}
