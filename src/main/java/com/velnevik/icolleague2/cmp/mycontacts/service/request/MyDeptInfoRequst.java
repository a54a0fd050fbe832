/*
 * Builds a form-encoded POST for department members, in one of two forms chosen by constructor.
 * Each form has its own URL and form field, and both rely on the stored builder for headers and
 * getRequest.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class MyDeptInfoRequst implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    /**
     * Sends only the cached current user's id as userId, to the URL from getMyDeptPersonUrl().
     */
    public MyDeptInfoRequst() {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userId", CacheUtil.getInstance().getUserId());

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getMyDeptPersonUrl())
                .post(formBuilder.build()).tag(getClass().getSimpleName());
    }

    /**
     * Sends an explicit deptId instead, to getDeptPersonUrl(). The two constructors share no form
     * fields.
     */
    public MyDeptInfoRequst(String deptId) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("deptId", deptId);

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getDeptPersonUrl())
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
