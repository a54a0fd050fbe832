package com.velnevik.icolleague2.cmp.appstore.service.request;

import android.text.TextUtils;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 工作台应用角标数量，返回 data 为 {appCode: 数量}。
 * 调用方用 sendRequest2 直接发送，因此令牌请求头在这里加上
 */
public class ZGNSUnreadCountRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	public ZGNSUnreadCountRequest() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", CacheUtil.getInstance().getUserName());
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getAppUnreadUrl())
				.tag(this.getClass().getSimpleName())
				.post(builder.build());
		String token = CacheUtil.getInstance().getToken();
		if (!TextUtils.isEmpty(token)) {
			rqtBuilder.addHeader("access-token", token);
			rqtBuilder.addHeader("access_token", token);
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
