package com.lanretia.base.listener;

/**
 * SDK 操作（登录、设置应用锁等）的结果回调，onStart 可选。
 */
public abstract class EMMStateCallback {

    public void onStart() {
    }

    public abstract void onSuccess(String result);

    public abstract void onFail(int errorCode, String errorMsg);
}
