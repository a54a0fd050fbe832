/*
 * Registers the device's push token with the server. onPushToken forwards the token, and
 * registPushToken sends a DeviceRequest carrying the app version name, package name, token and
 * screen size once a context is available.
 */
package com.velnevik.icolleague2.cmp.message.controller.impl;

import android.text.TextUtils;

import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.push.JQPushObserver;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.DeviceRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

public class ICPushTokenImpl implements JQPushObserver {


    @Override
    public void onPushToken(String pushToken) {
        registPushToken(pushToken);
    }

    /**
     * Does nothing without a cached context or with an empty token. The first log line records
     * only whether a token exists, not its value. Screen size is sent as width "X" height in
     * pixels, for example 1080X1920. Success is only logged and failure is ignored, so there is no
     * retry here.
     */
    public void registPushToken(String pushToken) {
        JQIMLogUtil.getInstance().infoLog("JQPUSH", "before regist pushToken  " + !TextUtils.isEmpty(pushToken)+"\n"+JQIMCacheUtil.getInstance().getmContext());
        if (JQIMCacheUtil.getInstance().getmContext() != null && !TextUtils.isEmpty(pushToken)) {
            String versionName = PackageUtils.getVersionName(JQIMCacheUtil.getInstance().getmContext());
            String packageName = JQIMCacheUtil.getInstance().getmContext().getPackageName();
            String screenResolution = DisplayUtil.getWidthPixel(JQIMCacheUtil.getInstance().getmContext()) + "X" + DisplayUtil.getHeightPixel(JQIMCacheUtil.getInstance().getmContext());//屏幕的物理像素点
            DeviceRequest deviceRequest = new DeviceRequest(versionName, packageName, pushToken,
                    "", screenResolution);
            NetWork.getInstance().sendRequest(deviceRequest, new NetWorkCallback() {
                @Override
                public void success(String body, Response response, Object... connectIds) {
                    JQIMLogUtil.getInstance().infoLog("JQPUSH", "regist pushToken  = ");
                }

                @Override
                public void fail(int requestId, String error, Object... connectIds) {

                }
            });
        }
    }

}
