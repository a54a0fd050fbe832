package com.lanretia.browser.callback;

/**
 * 网页已无法后退时的回调
 */
public interface EMMWebViewCallback {
    void onFinish();
}
