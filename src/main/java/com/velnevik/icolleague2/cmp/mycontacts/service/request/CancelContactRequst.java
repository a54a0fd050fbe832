/*
 * Builds a form-encoded POST to the URL from ConfigUtil.removeCommonContact(), sending the cached
 * current user id as userId and the given contact id as deUserId. The form fields match
 * AddContactRequst, and only the target URL differs.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class CancelContactRequst implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public CancelContactRequst(String contactId) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userId", CacheUtil.getInstance().getUserId());
        formBuilder.add("deUserId", contactId);

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().removeCommonContact())
                .post(formBuilder.build()).tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        // Each call builds a new Request from the shared builder, so a header added after one call
        // appears only in requests built later.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String agrs) {
        rqtBuilder.addHeader(name, agrs);
    }
}
