/*
 * Carries progress reports from worker threads to the main thread. A worker sends a Message whose
 * what is UPDATE, START or FINISH and whose obj is a ProgressModel. handleMessage runs on the main
 * looper, unpacks the model and calls the matching abstract method, which a subclass implements.
 * The listener is held only weakly, so once it is collected, messages are dropped without any
 * callback.
 */
package com.velnevik.sdktools.net.listen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnevik.sdktools.net.listen.model.ProgressModel;

import java.lang.ref.WeakReference;

/**
 * Handler对象,处理主线程与子线程的交互
 */
public abstract class ProgressHandler extends Handler {

    public static final int UPDATE = 1;
    public static final int START = 2;
    public static final int FINISH = 3;

    /**
     * The reference is weak so that this handler does not keep the listener alive. It is read
     * again for each message.
     */
    private final WeakReference<UIProgressListener> mUIProgressListenerWeakReference;

    public ProgressHandler(UIProgressListener uiProgressListener) {
        // Binding to the main looper makes every callback run on the UI thread, whatever thread
        // sent the message.
        super(Looper.getMainLooper());
        mUIProgressListenerWeakReference = new WeakReference<>(uiProgressListener);
    }

    @Override
    public void handleMessage(Message msg) {
        // For these three what values, msg.obj must be a ProgressModel, or the cast throws
        // ClassCastException.
        switch (msg.what) {
            case UPDATE:
                UIProgressListener progressListener = mUIProgressListenerWeakReference.get();
                if (progressListener != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    progress(progressListener, progressModel.getCurrentBytes(),
                            progressModel.getContentLength(),
                            progressModel.isDone());
                }
                break;
            case START:
                UIProgressListener progressListener1 = mUIProgressListenerWeakReference.get();
                if (progressListener1 != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    start(progressListener1, progressModel.getCurrentBytes(),
                            progressModel.getContentLength(),
                            progressModel.isDone());
                }
                break;
            case FINISH:
                UIProgressListener progressListener2 = mUIProgressListenerWeakReference.get();
                if (progressListener2 != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    finish(progressListener2, progressModel.getCurrentBytes(),
                            progressModel.getContentLength(),
                            progressModel.isDone());
                }
                break;
            default:
                // Any other what value goes to the default Handler handling and reaches none of
                // the callbacks.
                super.handleMessage(msg);
                break;
        }
    }

    public abstract void progress(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done);

    public abstract void start(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done);

    public abstract void finish(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done);
}
