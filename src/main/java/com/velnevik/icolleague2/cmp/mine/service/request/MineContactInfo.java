/*
 * Builds a form POST to the contact info URL with a single userId field; headers must be added
 * through addHeader before getRequest builds the Request.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class MineContactInfo  implements NetWorkRequest{
    private Request.Builder requestBuilder;

    public MineContactInfo(String userId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", userId);
        requestBuilder = new Request.Builder()
                .tag(getClass().getSimpleName())
                .url(ConfigUtil.getInst().getContactInfo())
                .post(builder.build());
    }
    @Override
    public Request getRequest() {
        // Each call builds a new Request from the builder, so a header added later appears only on
        // later builds.
        return requestBuilder.build();
    }
    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }
}
