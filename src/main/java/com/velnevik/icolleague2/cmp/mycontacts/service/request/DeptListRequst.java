/*
 * Builds a form-encoded POST to the URL from getDeptListUrl(), always sending a deptId. One
 * constructor sends deptId alone; the other also adds a keyword field. Headers are added to the
 * stored builder, and getRequest builds from it.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class DeptListRequst implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public DeptListRequst(String companyId) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("deptId", companyId);

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getDeptListUrl())
                .post(formBuilder.build()).tag(getClass().getSimpleName());
    }

    /**
     * Uses the same URL and deptId field as the one-argument form, plus a keyword field that
     * carries loginId.
     */
    public DeptListRequst(String companyId, String loginId) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("deptId", companyId);
        formBuilder.add("keyword", loginId);

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getDeptListUrl())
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
