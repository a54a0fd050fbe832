/*
 * Builds a POST request to a URL the caller supplies, with a form body holding the single field
 * userCode set from the cached user name. The request is tagged with the class's simple name, and
 * the builder is kept so that headers added later appear in each Request that getRequest builds.
 */
package com.velnevik.icolleague2.emmmain.util;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class ICValidateThirdAdRequst implements NetWorkRequest {

    private Request.Builder requestBuilder;
    public ICValidateThirdAdRequst(String url) {

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userCode", CacheUtil.getInstance().getUserName());

        requestBuilder = new Request.Builder()
                .url(url)
                .tag(getClass().getSimpleName())
                .post(builder.build());
    }
    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String header, String value) {
        requestBuilder.addHeader(header, value);
    }
}
