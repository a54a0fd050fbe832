package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 界面消息观察者，按消息类型注册到 MessageSubject
 */
public interface IMessageObserver {
    void receive(IcolleagueProtocol.Message message);
}
