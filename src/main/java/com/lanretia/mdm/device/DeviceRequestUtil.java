package com.lanretia.mdm.device;

import android.content.Context;
import android.os.AsyncTask;

import com.lanretia.config.constant.ErrorCode;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.mdm.task.impl.OKHttpCallBack;

import java.io.IOException;
import java.util.Map;

/**
 * 设备注册与设备信息更新请求，返回 {status, msg, deviceKey}
 */
public class DeviceRequestUtil {

    static final String UPLOAD_DEVICE = "/emm-api/device/uploadDeviceInfo.json"; //设备注册
    static final String UPDATE_DEVICE = "/emm-api/device/updateDeviceInfo.json"; //更新设备信息

    public static AsyncTask<String, Integer, Boolean> requestUploadDevice(Context context, Map<String, String> deviceInfo,
                                                                         OKHttpCallBack callback) {
        return requestUploadDevice(context, deviceInfo, adapt(callback));
    }

    public static AsyncTask<String, Integer, Boolean> requestUploadDevice(Context context, Map<String, String> deviceInfo,
                                                                         ResponseCallback callback) {
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + UPLOAD_DEVICE, deviceInfo, callback);
    }

    public static AsyncTask<String, Integer, Boolean> requestUpdateDeviceInfo(Context context, Map<String, String> deviceInfo,
                                                                             OKHttpCallBack callback) {
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + UPDATE_DEVICE, deviceInfo, adapt(callback));
    }

    private static ResponseCallback adapt(final OKHttpCallBack callback) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                callback.onFinish(content);
            }

            @Override
            public void onError(int errorNo) {
                if (errorNo == ErrorCode.NO_NETWORK) {
                    callback.onNetError(ErrorCode.getMsg(errorNo));
                } else {
                    callback.onException(new IOException("http " + errorNo + " " + ErrorCode.getMsg(errorNo)));
                }
            }
        };
    }
}
