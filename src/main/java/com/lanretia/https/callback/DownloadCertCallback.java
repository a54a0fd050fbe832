package com.lanretia.https.callback;

/**
 * 证书/文件下载回调：返回文件时 onSuccess 收到路径，返回 json 时 onFailure 收到该文本。
 */
public interface DownloadCertCallback extends BaseCallback {
    void onLoading(long current, long total);

    void onSuccess(String path);

    void onFailure(String result);
}
