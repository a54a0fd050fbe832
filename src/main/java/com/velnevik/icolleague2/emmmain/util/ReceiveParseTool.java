package com.velnevik.icolleague2.emmmain.util;

import com.velnevik.icolleague2.emmmain.ReceiveMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * EMM 消息到达的分发：收到消息通知时依次通知已注册的监听者，某个监听者返回 true 表示已处理，不再继续分发
 */
public class ReceiveParseTool {

    private static ReceiveParseTool instance;
    private final List<ReceiveMessageListener> mListeners = new ArrayList<>();

    private ReceiveParseTool() {
    }

    public static synchronized ReceiveParseTool getInstance() {
        if (instance == null) {
            instance = new ReceiveParseTool();
        }
        return instance;
    }

    public synchronized void registerListener(ReceiveMessageListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(ReceiveMessageListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 收到新消息，最后注册的监听者最先处理
     */
    public void excuteMessage() {
        List<ReceiveMessageListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).receive()) {
                break;
            }
        }
    }
}
