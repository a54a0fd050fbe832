/*
 * Wraps a JSON string as a POST request to the configured action log URL, for use by the NetWork
 * sender.
 */
package com.velnevik.icolleague2.emmmain.util;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ICActionLogRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public ICActionLogRequest(String postBody) {
        try {
            MediaType mediaReturn = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(mediaReturn, postBody);
            rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getActionLog()).post(requestBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // Builds a fresh Request from the shared builder on each call, so headers added earlier
        // are included. The builder stays null if construction threw.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }
}
