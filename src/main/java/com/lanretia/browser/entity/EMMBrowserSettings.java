package com.lanretia.browser.entity;

import com.lanretia.base.entity.EMMFileReaderSettings;

import java.io.Serializable;

/**
 * 安全浏览器的打开参数
 */
public class EMMBrowserSettings implements Serializable {
    private String appCode;
    private String title;
    private String url;
    private boolean disableDownload;
    private boolean disableSanbox;
    private boolean fromVA;
    private boolean nocache;
    private EMMJSPluginPlus jsPluginPlus;
    private EMMProxySettings proxySettings;
    private EMMFileReaderSettings fileReaderSettings;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDisableDownload() {
        return disableDownload;
    }

    public void setDisableDownload(boolean disableDownload) {
        this.disableDownload = disableDownload;
    }

    public boolean isDisableSanbox() {
        return disableSanbox;
    }

    public void setDisableSanbox(boolean disableSanbox) {
        this.disableSanbox = disableSanbox;
    }

    /**
     * 是否从虚拟空间中的应用打开
     */
    public boolean isFromVA() {
        return fromVA;
    }

    /**
     * 是否不使用缓存
     */
    public boolean isNocache() {
        return nocache;
    }

    public EMMJSPluginPlus getJsPluginPlus() {
        return jsPluginPlus;
    }

    public void setJsPluginPlus(EMMJSPluginPlus jsPluginPlus) {
        this.jsPluginPlus = jsPluginPlus;
    }

    public EMMProxySettings getProxySettings() {
        return proxySettings;
    }

    public void setProxySettings(EMMProxySettings proxySettings) {
        this.proxySettings = proxySettings;
    }

    public EMMFileReaderSettings getFileReaderSettings() {
        return fileReaderSettings;
    }

    public void setFileReaderSettings(EMMFileReaderSettings fileReaderSettings) {
        this.fileReaderSettings = fileReaderSettings;
    }
}
