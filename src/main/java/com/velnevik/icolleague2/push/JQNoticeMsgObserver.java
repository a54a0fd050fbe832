package com.velnevik.icolleague2.push;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 通知栏消息观察者
 */
public interface JQNoticeMsgObserver {
    void receive(IcolleagueProtocol.MessageRecord messageRecord);

    void clearNotification();
}
