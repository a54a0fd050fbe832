package com.lanretia.base.util;

import com.lanretia.base.listener.EMMMDMStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * MDM 连接状态的监听登记与分发（由 MDM 连接流程调用 notify* 方法）。
 */
public class EMMMDMStatusManager {

    private static EMMMDMStatusManager mInstance;

    private final List<EMMMDMStatusListener> mListeners = new ArrayList<>();

    public static synchronized EMMMDMStatusManager getInstance() {
        if (mInstance == null) {
            mInstance = new EMMMDMStatusManager();
        }
        return mInstance;
    }

    public synchronized void addListener(EMMMDMStatusListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(EMMMDMStatusListener listener) {
        mListeners.remove(listener);
    }

    private synchronized List<EMMMDMStatusListener> copy() {
        return new ArrayList<>(mListeners);
    }

    public void notifyConnectting() {
        for (EMMMDMStatusListener listener : copy()) {
            listener.connectting();
        }
    }

    public void notifySocketConnect(boolean isSuccess) {
        for (EMMMDMStatusListener listener : copy()) {
            listener.isSocketConnectSuccess(isSuccess);
        }
    }

    public void notifyOnlineSuccess() {
        for (EMMMDMStatusListener listener : copy()) {
            listener.onlineSuccess();
        }
    }
}
