package com.velnevik.base.xmasnet;

import java.io.File;

/**
 * 下载文件的回调
 */
public interface JqXmasDownloadCallback {
    /**
     * 下载完成
     * @param file 下载完成的文件
     */
    void onDownloadCompleted(File file);
}
