/*
 * Wraps a geofence client as a process-wide singleton that watches one circular fence and reports
 * entering and leaving to a caller-supplied Handler. addFence registers a broadcast receiver,
 * builds the client, binds the client's pending intent to the same action string and adds the
 * fence. The receiver then turns fence broadcasts into Handler messages, with what 1 for inside
 * and what 2 for outside. release removes the fence and clears the singleton.
 */
package com.lanretia.secure.policy.geofence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;
import com.lanretia.log.DebugLogger;

import java.util.List;

public class GeoFenceManager {
    private static final String TAG = GeoFenceManager.class.getSimpleName();
    /**
     * This string must be the same for the receiver filter and the client's pending intent, or
     * fence events never reach the receiver.
     */
    private static final String GEOFENCE_BROADCAST_ACTION = "com.velnevik.seldarex.emm.policy.geofence.broadcast";
    private static GeoFenceManager instance;
    private Context context;
    private PendingIntent pendingIntent = null;
    private Vibrator vibrator;
    private Handler handler;
    private GeoFenceClient geoFenceClient;
    /**
     * The filter also admits connectivity broadcasts, but those fail the action check and are
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                //status =1为当前用户在围栏内. status =2为当前用户不在围栏内
                int status = bundle.getInt("event");
                GeoFence fence = bundle.getParcelable("fence");
                if (status == 1) {//进入围栏
                    Log.i(TAG, "进入围栏");
                    // The message goes to the Handler from the most recent addFence call.
                    handler.sendEmptyMessage(1);
                } else if (status == 2) {//出围栏
                    Log.i(TAG, "离开围栏");
                    if(vibrator!=null){
                        // Vibrates for 3000 ms, that is 3 seconds. vibrator is null before
                        // addFence or when the service is unavailable.
                        vibrator.vibrate(3000);
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        }
    };

    private GeoFenceManager(Context context) {
        // Keeping only the application context prevents the long-lived singleton from holding an
        // Activity.
        this.context = context.getApplicationContext();
    }

    private GeoFenceManager() {
    }

    /**
     * Only the context from the first call is used. Later calls return the existing instance and
     * ignore their argument.
     */
    public static GeoFenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GeoFenceManager.class) {
                if (instance == null) {
                    instance = new GeoFenceManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Every exception is logged and swallowed, so a failure part way through leaves whatever was
     * already set up. For example, after release, context is null, and the registerReceiver call
     * fails inside the try.
     */
    public void addFence(double latitude, double longitude, float radius, long expiration, Handler handler) {
        try {
            this.handler = handler;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(GEOFENCE_BROADCAST_ACTION);
            // On API 33 and later the receiver is registered as not exported, so other apps cannot
            // deliver the fence action to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            Intent intent = new Intent(GEOFENCE_BROADCAST_ACTION);
            // FLAG_IMMUTABLE is applied from API 23 onward and omitted on older releases.
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            geoFenceClient = new GeoFenceClient(context.getApplicationContext());
            // OR-ing the two flags makes both entering and leaving the fence trigger broadcasts.
            geoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN|GeoFenceClient.GEOFENCE_OUT);
            // Fence creation finishes asynchronously, and this listener only logs the outcome. The
            // Handler is not told whether creation failed.
            geoFenceClient.setGeoFenceListener(new GeoFenceListener() {
                @Override
                public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
                    if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {//判断围栏是否创建成功
                        DebugLogger.log(Log.DEBUG, "AmapGeoFenceManager", "添加围栏成功!!");
                    } else {
                        DebugLogger.log(Log.DEBUG, "AmapGeoFenceManager", "添加围栏失败!!");
                    }
                }
            });
            // 创建围栏广播的PendingIntent
            geoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
            // The fence is a circle of the given radius around this point, added under a fixed
            // custom id.
            DPoint centerPoint = new DPoint();
            //设置中心点纬度
            centerPoint.setLatitude(latitude);
            //设置中心点经度
            centerPoint.setLongitude(longitude);
            //添加圆形地理围栏
            geoFenceClient.addGeoFence(centerPoint, radius, "emm_policy_fence_id");
        } catch (Exception e) {
            DebugLogger.log(TAG, e);
        }
    }

    /**
     * 删除围栏
     */
    public void removeFence() {
        // Does nothing before addFence has created a client.
        if(geoFenceClient!=null){
            geoFenceClient.removeGeoFence();
        }
    }

    /**
     * 围栏是否启动
     */
    public boolean isActive() {
        // Returns false when no client exists, and otherwise true unless the client reports itself
        // paused.
        return geoFenceClient != null ? !geoFenceClient.isPause() : false;
    }

    /**
     * Once this runs, the next getInstance builds a new manager, while this object keeps a null
     * context.
     */
    public void release() {
        removeFence();
        geoFenceClient = null;
        context = null;
        instance = null;
    }
}
