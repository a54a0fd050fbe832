package com.velnevik.icolleague2.browser.entity;

import java.io.Serializable;

/**
 * 内置浏览器页面的参数（通过 Bundle 传给 ICCordovaFragment）
 */
public class ICBrowserSetting implements Serializable {

    private String url;

    private String title;

    private String appCode;

    private boolean forbidZoomControls;

    public ICBrowserSetting(String title, String appCode, String url) {
        this.title = title;
        this.appCode = appCode;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isForbidZoomControls() {
        return forbidZoomControls;
    }

    public void setForbidZoomControls(boolean forbidZoomControls) {
        this.forbidZoomControls = forbidZoomControls;
    }
}
