package com.velnevik.icolleague2.imservice.bean;

/**
 * IM 观察者类型
 */
public enum JQIMObserverType {
    IC_MESSAGE,
    LOGIN,
    SYN,
    USER_STATUS,
    LOG,
    SOCKET_CONNETCT,
    EMM_MESSAGE,
    EMM_PUSH_MESSAGE
}
