package com.lanretia.https.callback;

/**
 * 上传回调，onSuccess 收到服务端返回的文本。
 */
public interface UploadCallback extends BaseCallback {
    void onLoading(long total, long current);

    void onSuccess(String result);
}
