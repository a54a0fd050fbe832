/*
 * POSTs the cached username and device type to the attention-list URL, and adds the device id only
 * when one is cached. The request is tagged with the class name. Headers given to addHeader land
 * on the builder, so they reach every Request built afterward.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class AttentionAppListRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	private Object webCallBack;

	public AttentionAppListRequest() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", CacheUtil.getInstance().getUserName());
		builder.add("deviceType",CacheUtil.getInstance().getDeviceType());
		String deviceToken = CacheUtil.getInstance().getDeviceID();
		// An empty or null id leaves the deviceId field out entirely instead of sending a blank
		// value.
		if(!TextUtils.isEmpty(deviceToken)) {
			builder.add("deviceId", deviceToken);
		}
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getAttentionAppList())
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
