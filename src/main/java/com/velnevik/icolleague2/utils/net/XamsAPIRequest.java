/*
 * Builds a form POST to the configured XmasApiUrl address. The form sends the target API path as
 * apiUri and its arguments as apiPara. The one-argument constructor supplies a default JSON
 * argument. Callers can attach any webCallBack object and read it back later.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 微应用访问的API请求块
 */
public class XamsAPIRequest implements NetWorkRequest {

    /**
     * Arbitrary caller-supplied object, stored and returned as is.
     */
    private Object webCallBack;
    private Request.Builder rqtBuilder;

    public XamsAPIRequest(String apiUri, String apiPara) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null apiUri is sent as an empty string, so the field is always present.
        builder.add("apiUri", apiUri == null ? "" : apiUri);
        builder.add("apiPara", apiPara);
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl()).post(builder.build());
    }

    public XamsAPIRequest(String apiUri) {
        FormBody.Builder builder = new FormBody.Builder();
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        // Gson turns this map into {"key":-1}, which is sent as the default apiPara.
        map.put("key", -1);
        builder.add("apiUri", apiUri == null ? "" : apiUri);
        builder.add("apiPara", gson.toJson(map));
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl()).post(builder.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }

    /**
     * The value is only stored; building and sending the request never reads it.
     */
    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
