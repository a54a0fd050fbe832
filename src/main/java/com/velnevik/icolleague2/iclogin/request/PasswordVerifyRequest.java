/*
 * Builds a POST to the Xmas API URL. The caller chooses the apiUri, and apiPara is a JSON object
 * of username and password.
 */
package com.velnevik.icolleague2.iclogin.request;

import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PasswordVerifyRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public PasswordVerifyRequest(String username, String password, String apiUri) {
        FormBody.Builder param = new FormBody.Builder();
        Gson gson = new Gson();
        Map<String,String> map = new HashMap<>();
        // The key here is lowercase "username", unlike "userName" in DynamicpwdVerifyRequest.
        map.put("username", username);
        map.put("password", password);
        // A null apiUri becomes an empty string field rather than null.
        param.add("apiUri",apiUri==null?"":apiUri );
        param.add("apiPara", gson.toJson(map));
        // No tag is set on this request; the body is fixed here and only headers can still be
        // added.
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

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
