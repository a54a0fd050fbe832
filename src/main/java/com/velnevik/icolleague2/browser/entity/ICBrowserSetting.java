package com.velnevik.icolleague2.browser.entity;

import java.io.Serializable;

/**
 * 内置浏览器页面的参数（通过 Bundle 传给 ICCordovaFragment）
 */
public class ICBrowserSetting implements Serializable {

    private String url;

    private String title;

    private boolean forbidZoomControls;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isForbidZoomControls() {
        return forbidZoomControls;
    }

    public void setForbidZoomControls(boolean forbidZoomControls) {
        this.forbidZoomControls = forbidZoomControls;
    }
}
