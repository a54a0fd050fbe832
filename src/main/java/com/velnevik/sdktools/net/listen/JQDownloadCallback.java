package com.velnevik.sdktools.net.listen;

/**
 * 功 能：下载监听类，对错误码、进度等信息进行说明
 */

public interface JQDownloadCallback extends JQResponseCallback {

    /**
     * Same contract as JQResponseCallback; downloads also report progress through onLoading.
     */
    @Override
    void onSuccess(String response);

    /**
     * 下载回调
     *
     * @param current 已完成
     * @param total   总大小
     */
    void onLoading(long current, long total);
}
