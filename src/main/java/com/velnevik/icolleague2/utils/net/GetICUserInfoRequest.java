/*
 * Builds the request for the current user's info, sending the session id in two header spellings.
 * It has no body, so it is sent as OkHttp's default GET. It can also hold an opaque callback
 * object for callers, which the request itself never reads.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.Request;

/**
 * @description : 获取用户信息Request
 */
public class GetICUserInfoRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public GetICUserInfoRequest(String sessionId) {
        // The builder must exist before the addHeader calls below, since they write into it.
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getICUserInfoUrl()).tag(getClass().getSimpleName());
        // The same session id is sent as both "access-token" and "access_token".
        addHeader("access-token", sessionId);
        addHeader("access_token", sessionId);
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
     * This value is only stored and returned here, and it never affects the Request.
     */
    private Object webCallBack;

    public void setWebCallBack(Object value) {
        this.webCallBack = value;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
