package com.lanretia.tools.callback;

/**
 * 客户端安装包下载回调
 */
public interface EMMDownloadCallback {
    void onStart();

    void onProcessing(long count, long length);

    void onFinish(String path);

    void onError(String error);
}
