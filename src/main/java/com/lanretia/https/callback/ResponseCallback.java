package com.lanretia.https.callback;

/**
 * 文本请求回调，onSuccess 收到服务端返回的原始文本。
 */
public abstract class ResponseCallback implements BaseCallback {

    @Override
    public void onStart() {
    }

    public abstract void onSuccess(String content);

    @Override
    public abstract void onError(int errorNo);
}
