/*
 * Builds a POST with an empty form body to the configured app-list URL, tagged with the class
 * name. The suffix of that same URL decides which response field NetWorkProcesser reads. Headers
 * passed to addHeader go onto the builder, so every later getRequest includes them.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class AppListRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	private Object webCallBack;

	public AppListRequest() {
		FormBody.Builder builder = new FormBody.Builder();
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getApplist())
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
