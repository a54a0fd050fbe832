package com.velnevik.icolleague2.push;

import com.velnevik.icolleague2.push.bean.JQPushStatusCode;

/**
 * 推送状态观察者
 */
public interface JQPushStatusObserver {
    boolean onEvent(JQPushStatusCode statusCode, String message);
}
