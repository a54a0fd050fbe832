package com.velnevik.icolleague2.imservice;

import com.velnevik.icolleague2.imservice.bean.StatusCode;

/**
 * 用户状态观察者
 */
public interface JQIMStatusCodeObserver {
    void onEvent(StatusCode statusCode);
}
