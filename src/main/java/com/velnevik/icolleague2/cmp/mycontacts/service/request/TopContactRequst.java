/*
 * Builds a form-encoded POST to the URL from getCommonListUrl(). Headers are added to the stored
 * builder, and getRequest builds from it.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class TopContactRequst implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public TopContactRequst() {

        FormBody.Builder formBuilder = new FormBody.Builder();
        // Always asks for page "1" and sends no user id or page size, so this class can only
        // request the first page.
        formBuilder.add("pageNum", "1");

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getCommonListUrl())
                .post(formBuilder.build()).tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String agrs) {
        rqtBuilder.addHeader(name, agrs);
    }
}
