/*
 * Builds a form POST with an empty body to the logout URL, with the access token sent as request
 * headers rather than as body fields.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class LogoutRequest implements NetWorkRequest{
    private Request.Builder requestBuilder;

    public LogoutRequest(String accessToken){
        FormBody.Builder builder = new FormBody.Builder();
        requestBuilder = new Request.Builder()
                .tag(getClass().getSimpleName())
                .url(ConfigUtil.getInst().getLogoutUrl())
                .post(builder.build());
        // A null or empty token adds no header; otherwise the same token goes under both the
        // hyphen and underscore names. This runs after requestBuilder is assigned because
        // addHeader writes into it.
        if(!TextUtils.isEmpty(accessToken)){
            addHeader("access-token",accessToken);
            addHeader("access_token",accessToken);
        }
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
