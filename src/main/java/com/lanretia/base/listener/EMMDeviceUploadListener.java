package com.lanretia.base.listener;

/**
 * 设备信息上报结果监听。
 */
public interface EMMDeviceUploadListener {

    void onSuccess();

    void onFail();
}
