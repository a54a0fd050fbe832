/*
 * Builds the POST that fetches a user's contact info by user id. Headers added through addHeader
 * go into the kept builder and appear in each Request built later.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetMineInfo implements NetWorkRequest {

    private Request.Builder requestBuilder;

    public GetMineInfo(String userId) {
        FormBody.Builder formBody = new FormBody.Builder();
        // The userId is added as given, with no empty check or fallback.
        formBody.add("userId" , userId);

        requestBuilder = new Request.Builder().tag(getClass().getSimpleName()).url(ConfigUtil.getInst().getContactInfo()).post(formBody.build());
    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name , value);
    }

}
