package com.lanretia.appstore.entity;

/**
 * 第三方应用的最新版本信息
 */
public class AppUpdateInfo {
    private String version;
    private String forceupdate;
    private String remark;

    public String getVersion() {
        return version;
    }

    public String getForceupdate() {
        return forceupdate;
    }

    public String getRemark() {
        return remark;
    }
}
