package com.velnevik.icolleague2.emmmine.bean;

import android.graphics.drawable.Drawable;

/**
 * 应用流量统计：图标、名称、移动数据和 WiFi 流量（字节）
 */
public class AppStatistics {

    private Drawable appLogo;
    private String appName;
    private Long mobileData = 0L;
    private Long wifiData = 0L;

    public Drawable getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(Drawable appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Long getMobileData() {
        return mobileData;
    }

    public void setMobileData(long mobileData) {
        this.mobileData = mobileData;
    }

    public Long getWifiData() {
        return wifiData;
    }

    public void setWifiData(long wifiData) {
        this.wifiData = wifiData;
    }
}
