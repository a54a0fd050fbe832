/*
 * Builds a plain GET to the clear-unread URL, with the id placed in the URL by WCConfigUtil and no
 * request body.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.Request;

public class ClearUnReadRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public ClearUnReadRequest(long id) {
        // id + "" gives the decimal string, e.g. 42 becomes "42". Nothing catches errors here, so
        // a failing URL lookup reaches the caller.
        rqtBuilder = new Request.Builder()
                .url(WCConfigUtil.getInst().getClearUnReadUrl(id + ""))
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
