package com.lanretia.tools.entity;

import java.io.Serializable;

/**
 * 下发的 wifi 配置：itype 1 办公区 wifi、其他为修复区 wifi；isafe 加密方式
 */
public class EMMWifiInfo implements Serializable {
    private String strssid;
    private String strpassword;
    private String isafe;
    private String itype;

    public String getStrssid() {
        return strssid;
    }

    public String getStrpassword() {
        return strpassword;
    }

    public String getIsafe() {
        return isafe;
    }

    public String getItype() {
        return itype;
    }
}
