package com.lanretia.browser.callback;

/**
 * 代理初始化结果
 */
public interface EMMProxyInitCallback {
    void onSuccess();

    void onFailure(int code, String description);
}
