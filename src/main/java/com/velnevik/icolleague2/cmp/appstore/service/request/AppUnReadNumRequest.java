/*
 * Wraps a call to another API in a POST to the configured gateway URL. apiUri names the target,
 * and apiPara carries the cached username and password as JSON. getRequest builds a fresh Request
 * from the shared builder each time, so headers added earlier are included.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class AppUnReadNumRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public AppUnReadNumRequest(String apiUri) {

        FormBody.Builder b = new FormBody.Builder();
        Gson gson = new Gson();

        Map<String,String> params = new HashMap<>();
        params.put("username",CacheUtil.getInstance().getUserName());
        params.put("password",CacheUtil.getInstance().getPwd());

        // A null apiUri is sent as an empty field rather than omitted.
        b.add("apiUri",apiUri==null?"":apiUri);
        // Sent as a JSON object such as {"username":"u","password":"p"}. HashMap does not
        // guarantee the key order.
        b.add("apiPara",gson.toJson(params));

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl())
                .tag(this.getClass().getSimpleName())
                .post(b.build());
    }


    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
