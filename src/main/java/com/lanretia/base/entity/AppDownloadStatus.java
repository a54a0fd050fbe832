package com.lanretia.base.entity;

import java.io.Serializable;

/**
 * 应用商店应用的下载状态（断点续传用）。
 */
public class AppDownloadStatus implements Serializable {

    private String appcode;
    private String version;
    /**
     * 下载文件路径
     */
    private String path;
    /**
     * 文件总大小
     */
    private long size;
    /**
     * 已下载大小
     */
    private long downloadedSize;
    /**
     * 下载状态
     */
    private int status;

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
