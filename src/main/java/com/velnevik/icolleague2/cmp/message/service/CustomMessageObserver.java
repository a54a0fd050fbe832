package com.velnevik.icolleague2.cmp.message.service;

/**
 * 对外观察者接口，外部可以调用此类对消息列表做自定义处理
 */

public interface CustomMessageObserver {
    /** 处理外部第三方透传消息
     * <pre>
     *     外部如果有第三方消息透传
     * </pre>
     * @param isBackground  当前app是否在后台
     * @param messageID     透传消息的id
     * @param chatID        聊天室id
     * @param userID        发送人id
     * @param dataMessage   消息来源
     */
    public boolean prosscessThirtPartMsg(boolean isBackground, int messageID, String chatID, String userID, String dataMessage);

    /**
     * 红点彻底处理
     * <pre>
     *     聊天消息没已读，聊天室消息没有执行，消息列表消息数量不变
     * </pre>
     */
    public boolean dealChatRoomFromSysMsg();
}
