/*
 * POSTs the cached username to the configured news URL, tagged with the class name. The username
 * is read once, when the request is constructed. getRequest builds a new Request from the same
 * builder on each call, so headers added through addHeader carry into every later one.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetNewsRequest  implements NetWorkRequest{

    private Request.Builder rqtBuilder;
    private Object webCallBack;

	public GetNewsRequest() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", CacheUtil.getInstance().getUserName());
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getNewsUrl())
				.tag(this.getClass().getSimpleName())
				.post(builder.build());
	}

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
