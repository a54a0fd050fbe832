package com.velnevik.icolleague2.push;

/**
 * 厂商推送 token 观察者
 */
public interface JQPushObserver {
    void onPushToken(String pushToken);
}
