package com.velnevik.icolleague2.push;

/**
 * 推送服务请求结果回调
 */
public interface RequestCallback {
    void success();

    void fail(String error);
}
