package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 会话变更类消息（记录类型 100-120）的内容 JSON：{id, chatId, userId, value, disp}
 */
public class MessageIndicationBean {
    private String id;
    private String chatId;
    private String userId;
    private String value;
    private String disp;

    public String getId() {
        return id;
    }

    public String getChatId() {
        return chatId;
    }

    public String getUserId() {
        return userId;
    }

    public String getValue() {
        return value;
    }

    public String getDisp() {
        return disp;
    }
}
