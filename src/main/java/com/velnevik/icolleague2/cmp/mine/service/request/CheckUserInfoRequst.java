/*
 * Builds a form POST to the check-user-info URL whose single field is the username cached in
 * CacheUtil; headers added through addHeader before getRequest appear on the built request.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class CheckUserInfoRequst implements NetWorkRequest {
    private Request.Builder requestBuilder;
    public CheckUserInfoRequst(){
        FormBody.Builder builder = new FormBody.Builder();

        // The name is read once here, so a later change of the cached user does not alter this
        // request.
        builder.add("username", CacheUtil.getInstance().getUserName());

        requestBuilder = new Request.Builder().
                url(ConfigUtil.getInst().getCheckUserInfoUrl())
                .post(builder.build())
                .tag(getClass().getSimpleName());

    }
    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }
    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }
}
