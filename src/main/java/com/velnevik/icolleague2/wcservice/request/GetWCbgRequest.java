/*
 * Builds an OkHttp request that fetches the wc background image address. It carries no body, so
 * Request.Builder sends it as a GET.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.Request;

/**
 * 获取微窗背景图请求
 */
public class GetWCbgRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public GetWCbgRequest() {

        // No method is set, so the builder's default GET is used, and the URL comes straight from
        // WCConfigUtil.
        rqtBuilder = new Request.Builder()
                .url(WCConfigUtil.getInst().getWcBgUrl())
                .tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }

}
