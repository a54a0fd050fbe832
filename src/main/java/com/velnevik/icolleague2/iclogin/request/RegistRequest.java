/*
 * Builds the registration form POST with cellphone, password and SMS code, sent to the register
 * URL and tagged "RegistRequest".
 */
package com.velnevik.icolleague2.iclogin.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 注册请求
 */

public class RegistRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public RegistRequest(String cellphone, String password, String smsCode) {
        FormBody.Builder param = new FormBody.Builder();
        param.add("cellphone", cellphone);
        param.add("password", password);
        param.add("smsCode", smsCode);
        // The body is fixed here; only headers can still be added through addHeader before
        // getRequest.
        this.rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getRegistUrl()).post(param.build()).tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String val) {
        rqtBuilder.addHeader(key, val);
    }

    /**
     * Kept for the caller; nothing in this class reads it.
     */
    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
