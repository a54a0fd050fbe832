package com.lanretia.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.lanretia.tools.callback.EMMCallback;
import com.lanretia.tools.entity.DeviceDetail;
import com.lanretia.tools.response.DeviceListResponse;

import java.util.Map;

/**
 * 用户设备管理：设备列表、设备详情、注销本机或其他设备
 */
public class EMMDeviceManager {

    static final String DEVICE_LIST = "/emm-api/device/getDeviceList.json"; //设备列表
    static final String DEVICE_DETAIL = "/emm-api/device/getDeviceDetail.json"; //设备详情
    static final String DEVICE_LOGOUT = "/emm-api/device/logoutDevice.json"; //注销设备

    /**
     * 用户名下的设备，onSuccess 收到 DeviceListResponse
     */
    public static AsyncTask<String, Integer, Boolean> requestDeviceList(Context context, EMMCallback callback) {
        return EMMRequest.postForEntity(context, DEVICE_LIST, EMMRequest.baseParams(context), DeviceListResponse.class, callback);
    }

    /**
     * 设备详情，onSuccess 收到 DeviceDetail
     */
    public static AsyncTask<String, Integer, Boolean> requestDeviceDetail(Context context, String deviceId, EMMCallback callback) {
        Map<String, String> params = EMMRequest.baseParams(context);
        params.put("devid", deviceId);
        return EMMRequest.postForEntity(context, DEVICE_DETAIL, params, DeviceDetail.class, callback);
    }

    /**
     * 注销本机
     */
    public static AsyncTask<String, Integer, Boolean> requestDeviceLogout(Context context, String deviceId, String deviceType,
                                                                         EMMCallback callback) {
        Map<String, String> params = EMMRequest.baseParams(context);
        params.put("devid", deviceId);
        params.put("iostype", deviceType);
        return EMMRequest.postForEntity(context, DEVICE_LOGOUT, params, null, callback);
    }

    /**
     * 注销用户名下的其他设备
     *
     * @param osType android_phone / android_pad / ios_phone / ios_pad
     */
    public static AsyncTask<String, Integer, Boolean> requestOtherDeviceLogout(Context context, String deviceId, String osType,
                                                                              EMMCallback callback) {
        return requestDeviceLogout(context, deviceId, osType, callback);
    }
}
