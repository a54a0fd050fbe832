package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 消息已读通知（记录类型 120）的内容：消息 msgId 当前的未读人数 unread
 */
public class SetMessageReadBean {
    private String chatId;
    private String msgId;
    private int unread;

    public String getChatId() {
        return chatId;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getUnread() {
        return unread;
    }
}
