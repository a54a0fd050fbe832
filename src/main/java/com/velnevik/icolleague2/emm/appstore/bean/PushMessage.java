/*
 * Holds one push notification as plain string fields behind matching getters and setters, with no
 * checks or conversion. Numeric-looking values such as the unread count and badge therefore stay
 * text, and parsing is left to callers. Being Serializable, an instance can be written with Java
 * serialization or put into an Intent or Bundle as a serializable extra.
 */
package com.velnevik.icolleague2.emm.appstore.bean;

import java.io.Serializable;

public class PushMessage implements Serializable {
    /**
     * Fixed so Java serialization does not derive the id from the class shape, which changes when
     * members are added; earlier serialized instances stay readable while the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 2604818039869800636L;
    private String id;
    private String message;//消息文本
    private String note;//备注
    private String param;
    private String appcode;
    private String type;
    private String unreadnum;
    private String badge;
    private String idisplay;
    private String imsgformat;
    private String dtenddate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnreadnum() {
        return unreadnum;
    }

    public void setUnreadnum(String unreadnum) {
        this.unreadnum = unreadnum;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getIdisplay() {
        return idisplay;
    }

    public void setIdisplay(String idisplay) {
        this.idisplay = idisplay;
    }

    public String getImsgformat() {
        return imsgformat;
    }

    public void setImsgformat(String imsgformat) {
        this.imsgformat = imsgformat;
    }

    public String getDtenddate() {
        return dtenddate;
    }

    public void setDtenddate(String dtenddate) {
        this.dtenddate = dtenddate;
    }
}
