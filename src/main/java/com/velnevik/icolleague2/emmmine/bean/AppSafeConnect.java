package com.velnevik.icolleague2.emmmine.bean;

/**
 * 应用检查列表中的一项：应用名（或分组标题）、包名、图标地址
 */
public class AppSafeConnect {

    private String item;
    private String appcode;
    private String appurl;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }
}
