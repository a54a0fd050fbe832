package com.lanretia.browser.callback;

/**
 * 网页上的手势回调
 */
public interface EMMWebViewTouchEventCallback {
    /**
     * 从屏幕左边缘向右滑动
     */
    void onLeftSilde();
}
