package com.velnevik.icolleague2.imservice;

/**
 * 系统消息同步及上线结果观察者
 */
public interface JQIMSynMessageObserver {
    void onlineSuccess();

    void onSynSysSuccess();

    void onSynSysFail(String errorDescription);
}
