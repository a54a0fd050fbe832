/*
 * Builds a form-encoded POST to the URL from getCompanyPersonList(), with the company id sent
 * under the form field name deptId. Headers go onto the stored builder before getRequest builds
 * the request.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class CompanyRequst implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public CompanyRequst(String companyId) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        // A null or empty companyId is sent as an empty deptId value, so the field is present in
        // every request.
        formBuilder.add("deptId", TextUtils.isEmpty(companyId) ? "" : companyId);

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getCompanyPersonList())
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
