package com.velnevik.icolleague2.imservice;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 第三方系统消息（type 399 控制消息）观察者
 */
public interface JQEmmMessageObserver {
    void processThirdPartyMessage(IcolleagueProtocol.MessageRecord messageRecord, String content);
}
