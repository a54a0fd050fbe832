package com.lanretia.tools.callback;

/**
 * 图形验证码回调，onSuccess 收到图片字节
 */
public interface EMMGraphicCodeCallback {
    void onStart();

    void onSuccess(byte[] bytes);

    void onFailure(int errorCode, String message);

    void onError(int errorCode, String message);
}
