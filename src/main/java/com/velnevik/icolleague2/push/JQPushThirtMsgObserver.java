package com.velnevik.icolleague2.push;

/**
 * 厂商推送透传消息观察者
 */
public interface JQPushThirtMsgObserver {
    boolean receive(boolean isClick, String title, String content);
}
