package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * 需要同步的会话：会话ID及最后一条消息的时间
 */
public class SynChatMessageVo {
    private String chatId;
    private long sendTime;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
