package com.velnevik.sdktools.net.listen;

import android.os.Message;

import com.velnevik.sdktools.net.listen.model.ProgressModel;

/**
 * 在主线程回调的进度监听：onProgress 可在任意线程调用，结果经 ProgressHandler 转到主线程的 onUIProgress
 */
public abstract class UIProgressListener implements ProgressListener {

    private boolean started = false;

    private static class UIHandler extends ProgressHandler {

        UIHandler(UIProgressListener uiProgressListener) {
            super(uiProgressListener);
        }

        @Override
        public void start(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done) {
            uiProgressListener.onUIStart(currentBytes, contentLength, done);
        }

        @Override
        public void progress(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done) {
            uiProgressListener.onUIProgress(currentBytes, contentLength, done);
        }

        @Override
        public void finish(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done) {
            uiProgressListener.onUIFinish(currentBytes, contentLength, done);
        }
    }

    private final ProgressHandler mHandler = new UIHandler(this);

    @Override
    public void onProgress(long progress, long total, boolean done) {
        if (!started) {
            started = true;
            send(ProgressHandler.START, progress, total, done);
        }
        send(ProgressHandler.UPDATE, progress, total, done);
        if (done) {
            send(ProgressHandler.FINISH, progress, total, done);
        }
    }

    private void send(int what, long progress, long total, boolean done) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = new ProgressModel(progress, total, done);
        mHandler.sendMessage(message);
    }

    public abstract void onUIProgress(long currentBytes, long contentLength, boolean done);

    public void onUIStart(long currentBytes, long contentLength, boolean done) {
    }

    public void onUIFinish(long currentBytes, long contentLength, boolean done) {
    }
}
