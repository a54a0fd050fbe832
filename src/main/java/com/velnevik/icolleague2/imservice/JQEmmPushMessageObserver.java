package com.velnevik.icolleague2.imservice;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 第三方系统推送消息（type 399, str_name = pushMessage）观察者
 */
public interface JQEmmPushMessageObserver {
    boolean processEmmPushMessage(boolean isAlert, IcolleagueProtocol.MessageRecord messageRecord, String content);
}
