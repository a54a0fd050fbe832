/*
 * Builds a form POST of the cellphone number to the SMS code URL, tagged with the class name
 * "GetSmsNumRequest" so that OkHttp calls can be matched by tag.
 */
package com.velnevik.icolleague2.iclogin.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 获取短信验证码请求
 */

public class GetSmsNumRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public GetSmsNumRequest(String cellphone) {
        FormBody.Builder param = new FormBody.Builder();
        param.add("cellphone", cellphone);
        this.rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getSMSNumUrl()).post(param.build()).tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        // Each call builds a fresh Request from the shared builder, including any headers added so
        // far.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String val) {
        rqtBuilder.addHeader(key, val);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
