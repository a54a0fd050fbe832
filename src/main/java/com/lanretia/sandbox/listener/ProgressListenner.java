package com.lanretia.sandbox.listener;

/**
 * 加解密进度：每处理一段回调一次该段字节数。
 */
public interface ProgressListenner {

    void onProgress(long progress);
}
