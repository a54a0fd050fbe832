package com.velnevik.icolleague2.push.bean;

/**
 * 推送状态码
 */
public enum JQPushStatusCode {
    PUSH_UNSUPPORT,
    PUSH_BIND_SUCCESS,
    PUSH_BIND_FAIL,
    PUSH_UNBIND_SUCCESS,
    PUSH_UNBIND_FAIL
}
