package com.velnevik.icolleague2.custom.request;

import android.text.TextUtils;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 会话列表顶部项的数据（init-android.xml 中 chat/top-item 的 data-url；data-source 为 "1" 时走本请求）。
 * data-url 不是完整地址时相对于服务器地址。
 */
public class TopListRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public TopListRequest(String userName, String dataUrl, String dataSource) {
        String url = dataUrl;
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = ConfigUtil.getInst().getMediaDomain() + (url.startsWith("/") ? url.substring(1) : url);
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("username", userName == null ? "" : userName);
        rqtBuilder = new Request.Builder().url(url).tag(getClass().getSimpleName()).post(builder.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
