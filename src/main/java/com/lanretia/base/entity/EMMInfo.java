package com.lanretia.base.entity;

/**
 * 客户端新版本信息。
 */
public class EMMInfo {

    private String version;
    private String description;
    private String downloadURL;
    private boolean forceUpdate;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
