/*
 * Builds the POST that sends a scanned authorization code to the PC login endpoint. Headers passed
 * to addHeader are stored on the kept builder and appear in every Request built by a later
 * getRequest call.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * pc 授权扫码登录
 */

public class AuthLoginRequest implements NetWorkRequest{

    private Request.Builder requestBuilder;


    public AuthLoginRequest(String authCode) {
        FormBody.Builder builder = new FormBody.Builder();
        // The code is added as given, with no empty check and no fallback.
        builder.add("authCode",authCode);

        // The tag is the simple class name, the same for every instance.
        requestBuilder = new Request.Builder().url(ConfigUtil.getInst().getAuthPCLogin())
                .tag(getClass().getSimpleName()).post(builder.build());
    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name,value);
    }
}
