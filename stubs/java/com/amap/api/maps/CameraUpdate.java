// Stand-in for AMap's camera move (com.amap.api.maps.CameraUpdate): a new target and/or zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    /** Target to move to, or null to keep the current one. */
    final LatLng target;
    /** Zoom to set, or NaN to keep the current one. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
