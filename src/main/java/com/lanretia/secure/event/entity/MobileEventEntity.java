package com.lanretia.secure.event.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务端定义的安全事件：istatus "1" 开启；流量阀值开关为 "2" 时开启，阀值单位 MB
 */
public class MobileEventEntity implements Serializable {
    private String uideventid;
    private String ieventtype;
    private String istatus;
    private String ialarmlevel;
    private String ieventactiontype;
    private String stralarminfo;
    private String strresumeinfo;
    private String iMonitorBehavior;
    private String iCellularThreshold;
    private String iCellularThresholdValue;
    private String iWifiThreshold;
    private String iWifiThresholdValue;
    private String iSingleAppThreshold;
    private String iSingleAppThresholdValue;
    private List<MobileEventAppInfo> illegeInstallApp;
    private List<MobileEventAppInfo> notInstallSpecifiedApp;

    public String getUideventid() {
        return uideventid;
    }

    public String getIeventtype() {
        return ieventtype;
    }

    public String getIstatus() {
        return istatus;
    }

    public void setIstatus(String istatus) {
        this.istatus = istatus;
    }

    public String getIalarmlevel() {
        return ialarmlevel;
    }

    public String getIeventactiontype() {
        return ieventactiontype;
    }

    public String getStralarminfo() {
        return stralarminfo;
    }

    public String getStrresumeinfo() {
        return strresumeinfo;
    }

    public String getiMonitorBehavior() {
        return iMonitorBehavior;
    }

    public String getiCellularThreshold() {
        return iCellularThreshold;
    }

    public String getiCellularThresholdValue() {
        return iCellularThresholdValue;
    }

    public String getiWifiThreshold() {
        return iWifiThreshold;
    }

    public String getiWifiThresholdValue() {
        return iWifiThresholdValue;
    }

    public String getiSingleAppThreshold() {
        return iSingleAppThreshold;
    }

    public String getiSingleAppThresholdValue() {
        return iSingleAppThresholdValue;
    }

    public List<MobileEventAppInfo> getIllegeInstallApp() {
        return illegeInstallApp;
    }

    public List<MobileEventAppInfo> getNotInstallSpecifiedApp() {
        return notInstallSpecifiedApp;
    }
}
