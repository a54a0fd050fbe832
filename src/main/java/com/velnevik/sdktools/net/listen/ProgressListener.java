/*
 * Reports progress against a total, with a flag set once it is done.
 */
package com.velnevik.sdktools.net.listen;

/**
 * 进度条监听回调接口
 */

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
