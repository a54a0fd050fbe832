package com.lanretia.secure.policy.callback;

/**
 * 下发文档请求回调
 */
public interface FileRequestCallback {
    void onStart();

    void onSuccess(String result);

    void onError();
}
