package com.lanretia.browser.entity;

import java.io.Serializable;

/**
 * 浏览器中下载的附件：status 1 完成、2 开始、3 下载中、4 暂停或失败、6 文件不存在
 */
public class Attachment implements Serializable {
    private String uuid;
    private String appCode;
    private String url;
    private String fileName;
    private String path;
    private String cookie;
    private EMMSerializableMap headerMap;
    private long size;
    private long curSize;
    private int status;
    private long timestamp;
    private boolean disableSandbox;
    private boolean file = true;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public EMMSerializableMap getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(EMMSerializableMap headerMap) {
        this.headerMap = headerMap;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCurSize() {
        return curSize;
    }

    public void setCurSize(long curSize) {
        this.curSize = curSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isDisableSandbox() {
        return disableSandbox;
    }

    public void setDisableSandbox(boolean disableSandbox) {
        this.disableSandbox = disableSandbox;
    }

    /**
     * 是文件还是目录
     */
    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }
}
