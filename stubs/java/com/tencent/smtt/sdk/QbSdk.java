// Stand-in for Tencent X5's SDK entry (com.tencent.smtt.sdk.QbSdk). This host has no X5 core: the
// init callback reports the core set up and the X5 view not available, so web views stay android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private static boolean sDownloadWithoutWifi;

    private QbSdk() {
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }

    /** Kept for the caller; with no X5 core there is nothing to download. */
    public static void setDownloadWithoutWifi(boolean allow) {
        sDownloadWithoutWifi = allow;
    }
}
