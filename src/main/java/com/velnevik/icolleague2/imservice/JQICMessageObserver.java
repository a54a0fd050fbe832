package com.velnevik.icolleague2.imservice;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * IC 消息观察者
 */
public interface JQICMessageObserver {
    boolean processMessage(IcolleagueProtocol.Message message);

    void processRingIndication(IcolleagueProtocol.Message message);
}
