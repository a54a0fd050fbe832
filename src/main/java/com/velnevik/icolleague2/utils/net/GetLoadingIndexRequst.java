/*
 * Builds the POST for the loading screen index, sending the given app code with the cached device
 * id and device type. The form is fixed at construction, and addHeader only adds headers to the
 * Requests built by getRequest.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetLoadingIndexRequst implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public GetLoadingIndexRequst(String appCode){
        FormBody.Builder builder = new FormBody.Builder();
        // The device id and type are read from the cache when the request is constructed, not when
        // it is sent.
        builder.add("deviceId", CacheUtil.getInstance().getDeviceID());
        builder.add("appCode",appCode);
        builder.add("deviceType",CacheUtil.getInstance().getDeviceType());

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getloadingIndex())
                .tag(getClass().getSimpleName()).post(builder.build());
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
