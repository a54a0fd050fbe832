package com.velnevik.icolleague2.imservice.bean;

/**
 * 用户在IM服务中的状态
 */
public enum StatusCode {
    UNLOGIN,
    LOGINED,
    ONLINE,
    OFFLINE
}
