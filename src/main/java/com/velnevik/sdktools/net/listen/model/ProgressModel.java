package com.velnevik.sdktools.net.listen.model;

import java.io.Serializable;

/**
 * 进度消息：已传字节、总长度、是否完成
 */
public class ProgressModel implements Serializable {
    private long currentBytes;
    private long contentLength;
    private boolean done;

    public ProgressModel(long currentBytes, long contentLength, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
