/*
 * Shows a received location on an AMap map and lets the user locate themselves or hand the point
 * to a navigation app. onCreate parses the lat and lng string extras, centres a pin on that point
 * at zoom 17 and starts an asynchronous reverse geocode whose address fills mAddressTv. The locate
 * button starts a single location request, and the first successful fix redraws the map with both
 * markers and fits the camera to them through pointList. The navigation button offers Baidu Map
 * and AMap when they are installed, and the MapView receives the activity's lifecycle calls.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.view.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Excp：高德地图
 */
public class GaoDeMapOverlyActivity extends ChatBaseActivity implements GeocodeSearch.OnGeocodeSearchListener {


    private LatLng centerPoint;
    private Marker centerMarker;
    private GeocodeSearch geocoderSearch;
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Target coordinates read from the intent. They stay 0.0 when the extras are missing or do not
     * parse.
     */
    double mLongtitude;
    double mLantitude;
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView mAddressTv;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private MyBDLocationListner mLocationListener;
    /**
     * Reset by initLocation, so only the first successful fix of each request redraws the map.
     */
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * Points the camera is fitted to. addMapStartAndEnd refills it with the target first and the
     * device position second.
     */
    private List<LatLng> pointList = new ArrayList<LatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_gaode_location_info);

        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        mAddressTv = (TextView) findViewById(R.id.address_tv);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        headerBarTvTitle.setText(R.string.message_title_location_info);

        findViewById(R.id.location_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLocation();

            }
        });

        findViewById(R.id.navigation_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceNaviDialog();

            }
        });

        // Either parse can throw on a null or malformed string. The exception is printed and the
        // coordinate that failed keeps 0.0, so a bad lng still leaves a parsed lat in place.
        try {
            mLantitude = Double.parseDouble(getIntent().getStringExtra("lat"));
            mLongtitude = Double.parseDouble(getIntent().getStringExtra("lng"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView = (MapView) findViewById(R.id.mapView);
        // The MapView gets onCreate with the saved state before getMap is called. onResume,
        // onPause, onSaveInstanceState and onDestroy below forward the rest of the lifecycle.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        setMapOverlay(new LatLng(mLantitude, mLongtitude));


        // The listener is set before getAddress because the asynchronous answer is delivered to
        // onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        getAddress(new LatLonPoint(mLantitude, mLongtitude));


    }



    /**
     * Moves the camera to the target at zoom 17 and adds the pin without clearing the map.
     * setMapOverlay does the same but clears the map first.
     */
    private void setMap() {
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        CameraUpdate msuUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mLantitude, mLongtitude), 17);
        mAMap.moveCamera(msuUpdate);

        mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chat_mappin_icon)))
                .position(new LatLng(mLantitude, mLongtitude)));

    }


    /**
     * 逆地理编码获取地址
     */
    public void getAddress(final LatLonPoint latLonPoint) {

        // Searches around the point with a radius of 200, treating the coordinates as AMap's own
        // system. The answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 显示选择地图调用
     */
    private void showChoiceNaviDialog() {
        // iscontain records whether any map app was found, and each menu item is added only when
        // its package is installed. With neither installed, the sheet is not shown and a toast
        // appears instead.
        ActionSheet actionSheet = new ActionSheet(this);
        boolean iscontain = false;
        if (PackageUtils.isInstalled(this, "com.baidu.BaiduMap")) {
            actionSheet.addMenuItem(R.string.message_label_baidu_map, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // The URI is built by concatenating the coordinates and the label's
                        // current address text, then turned into an intent by Intent.getIntent. A
                        // parse failure or a failed start is caught and printed.
                        Intent intent = Intent.getIntent("intent://map/marker?location=" + mLantitude + "," + mLongtitude + "&title=我的位置&content=" + mAddressTv.getText().toString() + "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        GaoDeMapOverlyActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            iscontain = true;
        }

        if (PackageUtils.isInstalled(this, "com.autonavi.minimap")) {
            actionSheet.addMenuItem(R.string.message_label_gaode_map, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // AMap's viewMap URI carries the address as poiname plus lat and lon.
                        // Failures are caught the same way as for Baidu Map.
                        Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=&poiname=" + mAddressTv.getText().toString() + "&lat=" + mLantitude + "&lon=" + mLongtitude + "&dev=0");
                        GaoDeMapOverlyActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            iscontain = true;
        }

        if (iscontain) {
            actionSheet.show();
        } else {
            Toast.makeText(this, R.string.message_toast_download_map_apk, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing first leaves only the one pin at latlang, centred at zoom 17. newLatLngZoom sets
     * the position and the zoom in a single update.
     */
    private void setMapOverlay(final LatLng latlang) {
        mAMap.clear();
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        CameraUpdate msuUpdate = CameraUpdateFactory.newLatLngZoom(latlang, 17);
        mAMap.moveCamera(msuUpdate);
        mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chat_mappin_icon)))
                .position(latlang));
    }

    private void addMapStartAndEnd(LatLng point) {
        // Clearing drops the earlier pin before both markers are drawn: the target gets the pin
        // icon and the device fix gets the POI icon.
        mAMap.clear();
        LatLng my = new LatLng(mLantitude, mLongtitude);
        mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chat_mappin_icon)))
                .position(my));
        mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chat_map_poi_marker_icon)))
                .position(point));

        pointList.clear();
        pointList.add(new LatLng(mLantitude, mLongtitude));
        pointList.add(point);
        // Fits the camera to the two points with 50 pixels of padding, so both markers stay
        // visible at any distance.
        zoomToSpan();
    }

    public void zoomToSpanWithCenter() {
        if (pointList != null && pointList.size() > 0) {
            if (mAMap == null) {
                return;
            }
            // Requires centerMarker to have been assigned, since it is dereferenced here. The
            // camera is then fitted to bounds centred on centerPoint.
            centerMarker.setVisible(true);
            centerMarker.showInfoWindow();

            LatLngBounds bounds = getLatLngBounds(centerPoint, pointList);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    private LatLngBounds getLatLngBounds(LatLng centerpoint, List<LatLng> pointlist) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        // With no centre, the builder is built with no points included.
        if (centerpoint == null) {
            return b.build();
        }
        for (int i = 0; i < pointlist.size(); i++) {
            LatLng p = pointlist.get(i);
            // Mirrors each point through the centre so the bounds stay centred on it. For centre
            // (30, 120) and point (31, 121), the mirror is (29, 119), and both points are
            // included.
            LatLng p1 = new LatLng(centerpoint.latitude * 2 - p.latitude, centerpoint.longitude * 2 - p.longitude);
            b.include(p);
            b.include(p1);
        }
        return b.build();
    }


    public void zoomToSpan() {
        if (pointList != null && pointList.size() > 0) {
            if (mAMap == null) {
                return;
            }

            LatLngBounds bounds = getLatLngBounds(pointList);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    private LatLngBounds getLatLngBounds(List<LatLng> pointlist) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < pointlist.size(); i++) {
            LatLng p = pointlist.get(i);
            b.include(p);
        }
        return b.build();
    }


    /**
     * 开始定位
     */
    private void initLocation() {
        // Each tap starts a fresh request. Any earlier client is destroyed first, and isFirstLoc
        // is reset so the next fix redraws the map.
        isFirstLoc = true;
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = getDefaultOption();
        //设置定位监听
        mLocationListener = new MyBDLocationListner();
        locationClient.setLocationListener(mLocationListener);
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();

    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.setGpsFirst(true);//可选，设置是否gps优先，只在高精度模式下有效
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
        // setLocationProtocol is a static call, so it sets the protocol for every client, not only
        // for mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//可选， 设置网络请求的协议。可选HTTP或者HTTPS
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return mOption;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running location client and releases the MapView. This relies on onCreate
        // having assigned mMapView.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Coarse and then fine location operations are checked through the base class's
        // checkAppOps with the no-permission message. The fine check runs only when the coarse one
        // passes, and in either case the map has already been resumed.
        if (!checkAppOps(this, AppOpsManager.OPSTR_COARSE_LOCATION, getString(R.string.base_dialog_no_localtion_permission), false)) {
            return;
        }
        if (!checkAppOps(this, AppOpsManager.OPSTR_FINE_LOCATION, getString(R.string.base_dialog_no_localtion_permission), false)) {
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 实现定位回调监听
     */
    private class MyBDLocationListner implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Only a non-null location with error code 0 counts. The first such fix of a request
            // passes the device position to addMapStartAndEnd.
            if (loc != null) {
                if (loc.getErrorCode() == 0) {
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        addMapStartAndEnd(new LatLng(loc.getLatitude(), loc.getLongitude()));
                    }
                }
            }

        }
    }

    /**
     * Adds a marker with a title and a snippet, using aX as latitude and aY as longitude.
     */
    private void addMarker(double aX, double aY, String title, String content, BitmapDescriptor bitmapDescriptor) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(aX, aY));
        markerOptions.title(title).snippet(content);
        markerOptions.icon(bitmapDescriptor);
        mAMap.addMarker(markerOptions);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {


    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 is handled. A non-null formatted address replaces the label text,
        // and any other code or a missing address leaves the label unchanged.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                try {
                    mAddressTv.setText(addressName);
                }catch (Exception e){

                }


            }
        }
    }


}
