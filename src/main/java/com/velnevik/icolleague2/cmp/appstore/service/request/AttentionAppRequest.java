/*
 * Follows a module for a user. The constructor stores its arguments and POSTs them, together with
 * the cached device type, to the attention URL. Once a response arrives, NetWorkProcesser reads
 * getModuleId from this request to mark that module as followed in the local database.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class AttentionAppRequest implements NetWorkRequest{
	private Request.Builder rqtBuilder;
	private Object webCallBack;
	/**
	 * Kept only so the getters can report what was sent. The form body is fixed in the
	 * constructor, so these fields cannot change it.
	 */
	private String username;
	private String moduleId;
	private String deviceToken;

	public String getUsername() {
		return username;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * 关注应用
	 * @param moduleId 关注模块ID
	 * @param deviceToken 手机唯一标识
	 */
	public AttentionAppRequest(String username,String moduleId,String deviceToken) {
		this.username = username;
		this.moduleId = moduleId;
		this.deviceToken = deviceToken;
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", username);
		builder.add("moduleId",moduleId);
		builder.add("deviceToken",deviceToken);
		builder.add("deviceType",CacheUtil.getInstance().getDeviceType());
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getAttentionApp())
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
