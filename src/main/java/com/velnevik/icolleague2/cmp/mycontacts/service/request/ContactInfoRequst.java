/*
 * Builds a form-encoded POST to the URL from getContactInfo(), identifying the contact by userId,
 * userCode, or both. Headers are applied to the stored builder, and getRequest builds from that
 * builder.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class ContactInfoRequst implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public ContactInfoRequst(String userId, String userCode) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each id is added only when non-empty, so passing (null, "A1") sends only userCode. If
        // both ids are empty, the POST goes out with an empty form body.
        if (!TextUtils.isEmpty(userId)) {
            builder.add("userId", userId);
        }
        if (!TextUtils.isEmpty(userCode)) {
            builder.add("userCode", userCode);
        }
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getContactInfo())
                .post(builder.build()).tag(getClass().getSimpleName());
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
