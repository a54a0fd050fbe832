// Stand-in for AMap's geofence creation callback (com.amap.api.fence.GeoFenceListener).
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {
    void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId);
}
