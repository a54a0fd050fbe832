package com.velnevik.icolleague2.utils.net.listen;

/**
 * 上传进度回调，在主线程中调用
 */
public interface UIProgressListener {

    void onUIProgress(long bytesRead, long contentLength, boolean done);
}
