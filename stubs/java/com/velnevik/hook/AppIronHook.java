// Stand-in for the native network/IO hook library (JNI, not loadable on the JVM): keeps the settings it is given, hooks nothing.
package com.velnevik.hook;

import android.content.Context;

import java.io.File;

public class AppIronHook {
    private static final AppIronHook INSTANCE = new AppIronHook();

    private Context context;
    private int encryptType;
    private String key;
    private boolean hookEnabled;
    private String tunnelIp;
    private int tunnelPort;
    private String networkRedirInfo;
    private String domainInfo;

    public static AppIronHook getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int encryptType) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.encryptType = encryptType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void enableHook() {
        hookEnabled = true;
    }

    /** The sandbox root: a folder in the app's private files. */
    public String getSandboxRootPath() {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "sandbox");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public void setTunnelIpPort(String ip, int port) {
        tunnelIp = ip;
        tunnelPort = port;
    }

    public void addNetworkRedirInfo(String rule) {
        networkRedirInfo = rule;
    }

    public void addDomainInfo(String domainInfo) {
        this.domainInfo = domainInfo;
    }
}
