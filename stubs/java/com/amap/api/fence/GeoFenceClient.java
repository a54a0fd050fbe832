// Stand-in for AMap's geofence client (com.amap.api.fence.GeoFenceClient). Fences are kept and their
// creation reported, but this host has no location fix, so no enter/leave broadcast is ever sent.
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceClient {

    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<GeoFence>();
    private GeoFenceListener listener;

    public GeoFenceClient(Context context) {
        this.context = context;
    }

    public void setActivateAction(int action) {
        // Enter/leave events never occur here, so which ones are wanted changes nothing.
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public PendingIntent createPendingIntent(String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void addGeoFence(DPoint center, float radius, final String customId) {
        final GeoFence fence = new GeoFence(customId, center.getLatitude(), center.getLongitude(), radius);
        synchronized (fences) {
            fences.add(fence);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                GeoFenceListener l = listener;
                if (l != null) {
                    List<GeoFence> created = new ArrayList<GeoFence>();
                    created.add(fence);
                    l.onGeoFenceCreateFinished(created, GeoFence.ADDGEOFENCE_SUCCESS, customId);
                }
            }
        });
    }

    public void removeGeoFence() {
        synchronized (fences) {
            fences.clear();
        }
    }

    public boolean isPause() {
        // Nothing pauses the fences here.
        return false;
    }
}
