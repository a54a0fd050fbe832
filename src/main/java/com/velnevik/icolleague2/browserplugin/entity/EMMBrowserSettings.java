package com.velnevik.icolleague2.browserplugin.entity;

import java.io.Serializable;

/**
 * 浏览器插件的打开参数，经 Intent 传给 ICBrowserActivity / ICBrowserFragment
 */
public class EMMBrowserSettings implements Serializable {

    private String appCode;//应用 code

    private String title;//标题

    private String url;//加载的地址

    private String remark;//导航栏样式 json

    private boolean h5TextZoom;//页面文字是否跟随系统字体缩放

    /**
     * 调用方存入的是 !InitConfig.xxxForbidZoomControls，即 true 时显示缩放按钮
     */
    private boolean forbidZoomControls;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isH5TextZoom() {
        return h5TextZoom;
    }

    public void setH5TextZoom(boolean h5TextZoom) {
        this.h5TextZoom = h5TextZoom;
    }

    public boolean isForbidZoomControls() {
        return forbidZoomControls;
    }

    public void setForbidZoomControls(boolean forbidZoomControls) {
        this.forbidZoomControls = forbidZoomControls;
    }
}
