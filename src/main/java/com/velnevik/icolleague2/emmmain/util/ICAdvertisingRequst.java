/*
 * Builds a GET request to the advertising address from ConfigUtil, tagged with the class name.
 * Headers added through addHeader go onto the shared builder, so every Request that getRequest
 * builds afterwards carries them.
 */
package com.velnevik.icolleague2.emmmain.util;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.Request;

public class ICAdvertisingRequst implements NetWorkRequest {
    private Request.Builder requestBuilder;

    public ICAdvertisingRequst() {
        requestBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getICAdvertisingUrl())
                .tag(getClass().getSimpleName())
                .get();
    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String name, String value){
        requestBuilder.addHeader(name , value);
    }
}
