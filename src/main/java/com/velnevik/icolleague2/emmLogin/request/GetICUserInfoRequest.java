/*
 * Builds the HTTP request for the user-detail endpoint from the configured URL, with the caller's
 * token in two headers; the network layer calls getRequest to get the request, and a callback
 * object can be attached alongside.
 */
package com.velnevik.icolleague2.emmLogin.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.Request;

/**
 * 获取用户的详细信息
 */
public class GetICUserInfoRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public GetICUserInfoRequest(String token) {
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getICUserInfoUrl())
                .tag(getClass().getSimpleName());
        // The same token goes out under both a hyphenated and an underscored header name.
        addHeader("access-token", token);
        addHeader("access_token", token);
    }

    @Override
    public Request getRequest() {
        // Each call builds a fresh Request, so headers added after construction appear in later
        // builds.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        // Values are appended, not replaced, so adding one key twice sends both values.
        rqtBuilder.addHeader(key, value);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
