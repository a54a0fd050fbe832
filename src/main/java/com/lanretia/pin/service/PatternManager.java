package com.lanretia.pin.service;

import com.lanretia.pin.service.entity.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用锁状态通知：把状态变化（打开验证页、忘记密码）通知给所有监听者。
 */
public class PatternManager {

    public interface OnPatternStatusListener {
        void onStatus(Status status);
    }

    private static PatternManager mInstance;

    private final List<OnPatternStatusListener> mListeners = new ArrayList<>();

    public static synchronized PatternManager getInstance() {
        if (mInstance == null) {
            mInstance = new PatternManager();
        }
        return mInstance;
    }

    public synchronized void addListener(OnPatternStatusListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(OnPatternStatusListener listener) {
        mListeners.remove(listener);
    }

    public void notifyAllListener(Status status) {
        List<OnPatternStatusListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (OnPatternStatusListener listener : listeners) {
            listener.onStatus(status);
        }
    }
}
