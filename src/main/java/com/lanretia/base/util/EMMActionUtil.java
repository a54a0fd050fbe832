package com.lanretia.base.util;

import com.lanretia.base.listener.EMMDeviceUploadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 内部动作的登记：设备信息上报结果的监听。上报完成时（MDM 上报任务）调用 notifyDeviceUploadResult。
 */
public class EMMActionUtil {

    public static class EMMSdkAction {

        private final List<EMMDeviceUploadListener> mUploadListeners = new ArrayList<>();

        public synchronized void addDeviceUploadListenter(EMMDeviceUploadListener listener) {
            if (listener != null && !mUploadListeners.contains(listener)) {
                mUploadListeners.add(listener);
            }
        }

        public synchronized void removeDeviceUploadListenter(EMMDeviceUploadListener listener) {
            mUploadListeners.remove(listener);
        }

        public void notifyDeviceUploadResult(boolean isSuccess) {
            List<EMMDeviceUploadListener> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(mUploadListeners);
            }
            for (EMMDeviceUploadListener listener : listeners) {
                if (isSuccess) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        }
    }

    private static EMMActionUtil mInstance;

    private final EMMSdkAction mSdkAction = new EMMSdkAction();

    public static synchronized EMMActionUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EMMActionUtil();
        }
        return mInstance;
    }

    public EMMSdkAction getSdkAction() {
        return mSdkAction;
    }
}
