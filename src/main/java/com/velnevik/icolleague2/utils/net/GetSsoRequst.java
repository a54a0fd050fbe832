/*
 * Builds the POST form for the SSO login with a user code and password. The no-argument form reads
 * both values from the cache, and the other form takes them from the caller. Both forms use the
 * same URL and the literal tag "GetSsoRequst".
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetSsoRequst implements NetWorkRequest {

	private Request.Builder rqtBuilder;

	public GetSsoRequst() {
		FormBody.Builder builder = new FormBody.Builder();
		// The cached name and password are read when the request is constructed, so later cache
		// changes do not affect it.
		String userCode = CacheUtil.getInstance().getUserName();
		String password = CacheUtil.getInstance().getPwd();
		builder.add("userCode", userCode);
		builder.add("password", password);
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getSSOUrl())
				.tag("GetSsoRequst").post(builder.build());
	}

	/**
	 * These values are posted exactly as given.
	 */
	public GetSsoRequst(String userCode, String password) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("userCode", userCode);
		builder.add("password", password);
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getSSOUrl())
				.tag("GetSsoRequst").post(builder.build());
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
