/*
 * POSTs the username and app code to the configured clear-badge URL, tagged with the class name.
 * NetWorkProcesser.process has no branch for this type, so its response leaves local state
 * unchanged.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class ClearBadgeRequest implements NetWorkRequest{

	private Request.Builder rqtBuilder;
	private Object webCallBack;

	/**
	 *  清除粒子badge
	 * @param appCode 应用唯一ID
	 */
	public ClearBadgeRequest(String username,String appCode) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", username);
		builder.add("appCode",appCode);
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getClearbadge())
				.tag(this.getClass().getSimpleName())
				.post(builder.build());
	}

	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}

	/**
	 * The header goes onto the builder, so it applies to each Request built after the call.
	 */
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
