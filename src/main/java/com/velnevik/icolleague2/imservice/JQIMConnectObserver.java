package com.velnevik.icolleague2.imservice;

/**
 * IM socket 连接状态观察者
 */
public interface JQIMConnectObserver {
    void isSocketConnectSuccess(boolean success);

    void connectting();
}
