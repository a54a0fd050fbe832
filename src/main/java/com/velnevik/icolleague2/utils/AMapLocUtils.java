package com.velnevik.icolleague2.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 单次定位：定位完成后回调一次并释放定位客户端
 */
public class AMapLocUtils {

    /**
     * 定位结果回调
     */
    public interface LonLatListener {
        void getLonLat(AMapLocation location);
    }

    private AMapLocationClient mLocationClient;

    public void getLonLat(Context context, final LonLatListener listener) {
        stop();
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (listener != null) {
                    listener.getLonLat(location);
                }
                stop();
            }
        });
        mLocationClient.startLocation();
    }

    private void stop() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }
}
