/*
 * Builds a POST to the Xmas API URL. The form carries a fixed apiUri and an apiPara field that
 * holds user name, password and shared secret as one JSON object.
 */
package com.velnevik.icolleague2.iclogin.request;

import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class DynamicpwdVerifyRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public DynamicpwdVerifyRequest(String userName, String password, String sharedSecret) {
        FormBody.Builder param = new FormBody.Builder();
        Gson gson = new Gson();
        Map<String,String> map = new HashMap<>();
        map.put("userName", userName);
        map.put("password", password);
        map.put("sharedSecret", sharedSecret);
        param.add("apiUri", "/rtzjty/authenticate_v1");
        param.add("apiPara", gson.toJson(map));
        // The builder is kept rather than a built Request, so headers added through addHeader
        // before getRequest end up in the request; no tag is set.
        this.rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl()).post(param.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String val) {
       rqtBuilder.addHeader(key,val);
    }

    /**
     * Stored only for callers; nothing in this class reads it.
     */
    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
