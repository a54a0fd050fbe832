package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 工作台应用待办/未读数量，返回 data 为 {appCode: 数量}
 */
public class GetUnreadNumRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	public GetUnreadNumRequest() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", CacheUtil.getInstance().getUserName());
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getAppUnreadUrl())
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
}
