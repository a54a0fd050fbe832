package com.lanretia.mdm.entity;

/**
 * 设备上已安装的应用
 */
public class InstallApp {
    private String appname;
    private String packagename;

    public InstallApp(String appname, String packagename) {
        this.appname = appname;
        this.packagename = packagename;
    }

    public String getAppname() {
        return appname;
    }

    public String getPackagename() {
        return packagename;
    }
}
