package com.lanretia.tools.entity;

/**
 * 消息设置中的应用：receive 为 "t" 时接收消息
 */
public class App {
    private String appcode;
    private String appname;
    private String icourl;
    private String publishtype;
    private String receive;

    public String getAppcode() {
        return appcode;
    }

    public String getAppname() {
        return appname;
    }

    public String getIcourl() {
        return icourl;
    }

    public String getPublishtype() {
        return publishtype;
    }

    public String getReceive() {
        return receive;
    }
}
