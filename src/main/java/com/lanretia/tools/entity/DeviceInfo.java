package com.lanretia.tools.entity;

import java.io.Serializable;

/**
 * 用户名下的设备：idevtype 1 手机、其他为平板；idevstatus -1 已注销
 */
public class DeviceInfo implements Serializable {
    private String uidmobiledevid;
    private String strdevname;
    private String strdevmodel;
    private String strosname;
    private String idevstatus;
    private int idevtype;
    private String dtloginlasttime;

    public String getUidmobiledevid() {
        return uidmobiledevid;
    }

    public String getStrdevname() {
        return strdevname;
    }

    public String getStrdevmodel() {
        return strdevmodel;
    }

    public String getStrosname() {
        return strosname;
    }

    public String getIdevstatus() {
        return idevstatus;
    }

    public int getIdevtype() {
        return idevtype;
    }

    public String getDtloginlasttime() {
        return dtloginlasttime;
    }
}
