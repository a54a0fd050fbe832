/*
 * Builds the POST that asks for the holiday picture, identifying the user and device from cached
 * values. The form is fixed when the request is constructed, and only headers added through
 * addHeader change the Requests built afterwards.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * @description : 获取节日图片请求
 */
public class GetFestivalRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public GetFestivalRequest() {
        FormBody.Builder builder = new FormBody.Builder();
        // username and deviceId are added only when the cached values are non-empty, so the server
        // may get either field or neither. deviceType is always added.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getUserName()))
            builder.add("username", CacheUtil.getInstance().getUserName());
        builder.add("deviceType", CacheUtil.getInstance().getDeviceType());
        String deviceId = CacheUtil.getInstance().getDeviceID();//唯一标识
        if (!TextUtils.isEmpty(deviceId))
            builder.add("deviceId", deviceId);
        // The tag is the class simple name, read from the class literal.
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getHolidayPicture()).tag(GetFestivalRequest.class.getSimpleName()).post(builder.build());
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
