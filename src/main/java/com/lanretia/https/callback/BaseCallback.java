package com.lanretia.https.callback;

/**
 * 所有请求回调的公共部分：开始与出错（出错时传入 http 状态码，无网络时为 -1）。
 */
public interface BaseCallback {
    void onStart();

    void onError(int errorNo);
}
