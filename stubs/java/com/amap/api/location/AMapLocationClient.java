// Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient). This host has no
// location service: startLocation tells the listener, on the main thread, that no fix was obtained.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Error code reported with every result: no location could be obtained on this host. */
    private static final int ERROR_NO_FIX = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option;
    private AMapLocationListener listener;
    private boolean destroyed;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                AMapLocation location = new AMapLocation("lbs");
                location.setErrorCode(ERROR_NO_FIX);
                location.setErrorInfo("no location service on this host");
                l.onLocationChanged(location);
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
