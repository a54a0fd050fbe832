package com.velnevik.icolleague2.emm.browser.request;

import android.text.TextUtils;

import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 页面发起的文件下载请求：requestParam 不为空时作为表单内容（已编码）POST，否则 GET
 */
public class FileDownloadRequst implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public FileDownloadRequst(String url, String requestParam) {
        rqtBuilder = new Request.Builder().url(url)
                .header("Accept-Encoding", "identity")
                .tag(this.getClass().getSimpleName());
        if (!TextUtils.isEmpty(requestParam)) {
            rqtBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), requestParam));
        } else {
            rqtBuilder.get();
        }
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }
}
