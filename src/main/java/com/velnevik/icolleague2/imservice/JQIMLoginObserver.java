package com.velnevik.icolleague2.imservice;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 登录响应观察者
 */
public interface JQIMLoginObserver {
    void onEvent(IcolleagueProtocol.Message msg);
}
