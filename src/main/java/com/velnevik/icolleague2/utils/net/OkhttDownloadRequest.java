/*
 * Builds an OkHttp request from a URL, optional form parameters and optional headers, and exposes
 * it through the NetWorkRequest interface. A non-empty parameter map makes it a form POST;
 * otherwise it is a GET. Headers are applied afterwards through addHeader, which replaces any
 * earlier value for the same name. getRequest builds a new Request from the shared builder on each
 * call.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import android.text.TextUtils;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class OkhttDownloadRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;


    /**
     * 构造方法
     * @param url 访问地址
     * @param headers http请求header
     * @param params 表单数据
     */
    public OkhttDownloadRequest(String url, Map<String, String> headers, Map<String, String> params) {
        rqtBuilder = new Request.Builder().url(url);
        if(params != null && params.size() > 0) {
            FormBody.Builder builder = new FormBody.Builder();
            for(String key : params.keySet()) {
                final String value = params.get(key).toString();
                // Entries with an empty key or value are skipped, so {"a":"","b":"1"} posts only
                // b=1. If every entry is skipped, the request is still a POST, with an empty form
                // body.
                if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                builder.add(key, value);
            }
            //发送post
            rqtBuilder.post(builder.build());
        } else {
            //发送get
            rqtBuilder.get();
        }
        if(headers != null) {
            for(String key : headers.keySet()) {
                final String value = headers.get(key).toString();
                if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                addHeader(key, value);
            }
        }
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        // A throwaway Request is built only to read the current value. Removing it first means the
        // new value replaces the old one instead of being added as a second value under the same
        // name.
        if(!TextUtils.isEmpty(rqtBuilder.build().header(name))) {
            rqtBuilder.removeHeader(name);
        }
        rqtBuilder.addHeader(name, value);

    }
}
