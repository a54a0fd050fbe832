/*
 * Builds a GET request for the advertising URL that ConfigUtil derives from the cached user name,
 * tagged with the class's simple name. The builder is kept, so headers added through addHeader
 * show up in every Request that getRequest builds afterwards.
 */
package com.velnevik.icolleague2.emmmain.util;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.Request;

public class ICCheckAdvertisingRequst2 implements NetWorkRequest{

    private Request.Builder requestBuilder;

    public ICCheckAdvertisingRequst2(){
        requestBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getAdvertisingUrl(CacheUtil.getInstance().getUserName()))
                .tag(getClass().getSimpleName())
                .get();
    }
    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String header, String value) {
        requestBuilder.addHeader(header, value);
    }
}
