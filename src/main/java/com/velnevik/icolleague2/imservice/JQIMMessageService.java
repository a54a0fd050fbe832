package com.velnevik.icolleague2.imservice;

import com.velnevik.icolleague2.imservice.core.QueueType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * IM 消息服务，由 JQIMClient.getService 提供
 */
public interface JQIMMessageService {
    /**
     * 按普通队列发送
     */
    boolean sendMessage(IcolleagueProtocol.Message message);

    boolean sendMessage(IcolleagueProtocol.Message message, QueueType queueType);

    /**
     * 同步系统消息及会话
     */
    boolean synSysMessage();

    /**
     * 上线请求
     */
    boolean onlineRequest();
}
