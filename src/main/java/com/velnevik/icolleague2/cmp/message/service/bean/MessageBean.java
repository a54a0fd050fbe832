package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 消息内容中带的会话ID
 */
public class MessageBean {
    private String chatId;

    public String getChatId() {
        return chatId;
    }
}
