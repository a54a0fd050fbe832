/*
 * Builds a POST with an empty form to the init-version endpoint. The URL is derived from the
 * version currently held by InitConfig.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetInitVersion implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public GetInitVersion() {
        FormBody.Builder builder = new FormBody.Builder();
        // The version is read once when the request is constructed, so a later change to
        // InitConfig does not change this request's URL.
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getInitVerUrl(InitConfig.getInstance().version)).tag(GetInitVersion.class.getSimpleName()).post(builder.build());    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
