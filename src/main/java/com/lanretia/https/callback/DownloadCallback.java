package com.lanretia.https.callback;

/**
 * 下载回调，onSuccess 收到保存后的文件路径。
 */
public interface DownloadCallback extends BaseCallback {
    void onLoading(long current, long total);

    void onSuccess(String path);
}
