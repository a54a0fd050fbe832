package com.lanretia.message.entity;

/**
 * 消息中心的一条消息（按应用分组时为该应用的最新一条）。
 */
public class MessageCard {

    private String msgid;
    private String appcode;
    private String title;
    private String content;
    private String sendtime;
    /**
     * "t" 为已读
     */
    private String readstatus;
    /**
     * "1" 为普通消息
     */
    private String msgtype;
    private String imsgformat;
    private String publishtype;
    private String param;

    public String getMsgid() {
        return msgid;
    }

    public String getAppcode() {
        return appcode;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSendtime() {
        return sendtime;
    }

    public String getReadstatus() {
        return readstatus == null ? "" : readstatus;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public String getImsgformat() {
        return imsgformat;
    }

    public String getPublishtype() {
        return publishtype;
    }

    public String getParam() {
        return param;
    }
}
