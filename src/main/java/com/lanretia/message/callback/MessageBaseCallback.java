package com.lanretia.message.callback;

/**
 * 消息接口回调：status 2000 为 onSuccess，其他 status 为 onFailure，请求出错为 onError。
 */
public abstract class MessageBaseCallback<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T response);

    public void onFailure(int errorCode, String msg) {
    }

    public void onError(String error) {
    }
}
