package com.lanretia.secure.event.entity;

/**
 * 已告警、尚未恢复的事件记录
 */
public class MobileSecureEvent {
    private String eventtype;
    private String ialarmlevel;
    private String ieventactiontype;
    private String stralarminfo;
    private String stralarmtime;
    private String ialarmeventid;

    public String getEventtype() {
        return eventtype;
    }

    public void setEventtype(String eventtype) {
        this.eventtype = eventtype;
    }

    public String getIalarmlevel() {
        return ialarmlevel;
    }

    public void setIalarmlevel(String ialarmlevel) {
        this.ialarmlevel = ialarmlevel;
    }

    public String getIeventactiontype() {
        return ieventactiontype;
    }

    public void setIeventactiontype(String ieventactiontype) {
        this.ieventactiontype = ieventactiontype;
    }

    public String getStralarminfo() {
        return stralarminfo;
    }

    public void setStralarminfo(String stralarminfo) {
        this.stralarminfo = stralarminfo;
    }

    public String getStralarmtime() {
        return stralarmtime;
    }

    public void setStralarmtime(String stralarmtime) {
        this.stralarmtime = stralarmtime;
    }

    public String getIalarmeventid() {
        return ialarmeventid;
    }

    public void setIalarmeventid(String ialarmeventid) {
        this.ialarmeventid = ialarmeventid;
    }
}
