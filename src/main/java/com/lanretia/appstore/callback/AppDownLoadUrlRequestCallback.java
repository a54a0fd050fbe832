package com.lanretia.appstore.callback;

/**
 * 获取应用更新下载地址的回调
 */
public interface AppDownLoadUrlRequestCallback {
    void onFinishRequest(String downloadUrl);

    void onRequestFail();
}
