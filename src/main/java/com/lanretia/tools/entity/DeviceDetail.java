package com.lanretia.tools.entity;

import com.lanretia.base.entity.EMMEntity;

/**
 * 设备详情：iroot / idevvest 为 "1" 时已 root / 已越狱
 */
public class DeviceDetail extends EMMEntity {
    private String uidmobiledevid;
    private String strdevname;
    private String strbrand;
    private String strdevmodel;
    private String strosname;
    private String strosversion;
    private String strresolution;
    private String itotalmemory;
    private String iroot;
    private String idevvest;

    public String getUidmobiledevid() {
        return uidmobiledevid;
    }

    public String getStrdevname() {
        return strdevname;
    }

    public String getStrbrand() {
        return strbrand;
    }

    public String getStrdevmodel() {
        return strdevmodel;
    }

    public String getStrosname() {
        return strosname;
    }

    public String getStrosversion() {
        return strosversion;
    }

    public String getStrresolution() {
        return strresolution;
    }

    public String getItotalmemory() {
        return itotalmemory;
    }

    public String getIroot() {
        return iroot;
    }

    public String getIdevvest() {
        return idevvest;
    }
}
