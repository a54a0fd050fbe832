package com.velnevik.icolleague2.push.bean;

/**
 * 推送观察者类型
 */
public enum JQPushObserverType {
    PUSH_MSG,
    PUSH_STATUS
}
