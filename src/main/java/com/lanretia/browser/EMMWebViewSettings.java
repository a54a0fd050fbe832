package com.lanretia.browser;

import com.lanretia.browser.callback.EMMWebViewTouchEventCallback;
import com.lanretia.browser.proxy.EMMProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全浏览器网页的设置与状态：所属应用、沙箱、缓存、首页、代理、手势回调、页面 cookie 和插件的临时数据
 */
public class EMMWebViewSettings {
    private String appCode;
    private boolean disableSanbox;
    private boolean nocache;
    private boolean disableDownload;
    private String indexUrl;
    private String cookie;
    private EMMProxy proxy;
    private EMMWebViewTouchEventCallback touchEventCallback;
    private final Map<String, String> tempMap = new HashMap<String, String>();

    EMMWebViewSettings(boolean disableDownload) {
        this.disableDownload = disableDownload;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public boolean isDisableSanbox() {
        return disableSanbox;
    }

    public void setDisableSanbox(boolean disableSanbox) {
        this.disableSanbox = disableSanbox;
    }

    public boolean isNocache() {
        return nocache;
    }

    public void setNocache(boolean nocache) {
        this.nocache = nocache;
    }

    /**
     * 策略是否禁止浏览器下载
     */
    public boolean isDisableDownload() {
        return disableDownload;
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public void setIndexUrl(String indexUrl) {
        this.indexUrl = indexUrl;
    }

    public String getCookie() {
        return cookie;
    }

    void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public EMMProxy getProxy() {
        return proxy;
    }

    public void setProxy(EMMProxy proxy) {
        this.proxy = proxy;
    }

    public EMMWebViewTouchEventCallback getTouchEventCallback() {
        return touchEventCallback;
    }

    public void setTouchEventCallback(EMMWebViewTouchEventCallback touchEventCallback) {
        this.touchEventCallback = touchEventCallback;
    }

    /**
     * 插件保存的临时数据（如页面设置的返回按钮处理函数）
     */
    public Map<String, String> getTempMap() {
        return tempMap;
    }
}
