/*
 * Builds the POST that registers the device with the server. The form carries ids, the push token,
 * app and OS details, screen size and a device name. Each convenience constructor delegates to the
 * seven-argument one, which replaces every empty argument with a value from the cache, the Android
 * context or Build. The form is fixed at construction, and only headers can be added afterwards.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 创建device请求
 */
public class DeviceRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public DeviceRequest() {
        // All arguments are null, so every field comes from the fallbacks in the main constructor.
        this(null, null, null, null, null, null, null);
    }

    public DeviceRequest(String appVersion, String appcode, String geohash) {
        // os and devResolution are passed as empty strings, so the main constructor replaces them
        // with the cached device type and the computed screen size.
        this(CacheUtil.getInstance().getDeviceID(), "", CacheUtil.getInstance().getPushToken(), appVersion, appcode, geohash, "");

    }

    public DeviceRequest(String appVersion,String appcode, String pushToken, String geohash, String devResolution) {
        // The device id and os come from the cache, and the other values are taken as given.
        this(CacheUtil.getInstance().getDeviceID(), CacheUtil.getInstance().getDeviceType(), pushToken, appVersion,appcode, geohash, devResolution);

    }

    public DeviceRequest(String devId, String os, String pushToken, String appVersion, String appcode, String geohash, String devResolution) {
        // The resolution is built as width, "X", height in pixels, for example 1080 and 2340 give
        // "1080X2340".
        if (TextUtils.isEmpty(devResolution)) {
            //手机分辨率
            devResolution = DisplayUtil.getWidthPixel(ICContext.getInstance().getAndroidContext()) + "X" + DisplayUtil.getHeightPixel(ICContext.getInstance().getAndroidContext());
        }
        if (TextUtils.isEmpty(devId)) {
            //设备id
            devId = CacheUtil.getInstance().getDeviceID();
        }
        // appcode and appVersion fall back only when an Android context exists; without one they
        // keep the value passed in.
        if (TextUtils.isEmpty(appcode) && ICContext.getInstance().getAndroidContext() != null) {
            //appcode
            appcode = ICContext.getInstance().getAndroidContext().getPackageName();
        }
        if (TextUtils.isEmpty(appVersion) && ICContext.getInstance().getAndroidContext() != null) {
            //应用版本
            appVersion = PackageUtils.getVersionName(ICContext.getInstance().getAndroidContext());
        }
        if (TextUtils.isEmpty(os)) {
            //设备类型 ios/android
            os = CacheUtil.getInstance().getDeviceType();
        }
        // An empty push token is replaced by the cached token.
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = CacheUtil.getInstance().getPushToken();
        }
        // A null geohash becomes an empty string, so it is sent as an empty field.
        if (TextUtils.isEmpty(geohash)) {
            //经纬度
            geohash = "";
        }
        // The name starts empty and stays empty if reading the Bluetooth adapter throws.
        String devName = "";
        try {
            BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
            // With no Bluetooth adapter the manufacturer is used as the name, and an empty adapter
            // name becomes "Android".
            if (blueAdapter == null) {
                devName = android.os.Build.MANUFACTURER;
            } else {
                devName = blueAdapter.getName();
                if (TextUtils.isEmpty(devName)) {
                    devName = "Android";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("devId", devId);
        builder.add("pushToken", pushToken);
        builder.add("devResolution", devResolution);
        builder.add("appVersion", appVersion);
        builder.add("appcode", appcode);
        builder.add("geohash", geohash);
        builder.add("devName", devName);
        // OS version, brand and model are always read from Build and are never taken from the
        // arguments.
        builder.add("osVersion", android.os.Build.VERSION.RELEASE);//os版本
        builder.add("brandName", android.os.Build.MANUFACTURER);//手机品牌
        builder.add("devModel", android.os.Build.MODEL);//手机型号
        builder.add("os", os);
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().doDevice()).post(builder.build()).tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }


}
