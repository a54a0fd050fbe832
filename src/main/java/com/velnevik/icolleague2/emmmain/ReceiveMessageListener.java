package com.velnevik.icolleague2.emmmain;

/**
 * @description: 接受到消息
 */
public interface ReceiveMessageListener {
    /**
     * 接到消息
     */
    boolean receive();
}
