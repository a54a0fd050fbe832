package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 取消关注应用，成功后 NetWorkProcesser 按 getModuleId() 更新本地模块状态
 */
public class CancelAttentionAppRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;
	private String username;
	private String moduleId;

	public CancelAttentionAppRequest(String username, String moduleId) {
		FormBody.Builder builder = new FormBody.Builder();
		this.username = username;
		this.moduleId = moduleId;
		builder.add("username", username);
		builder.add("moduleId", moduleId);
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getUnAttentionApp())
				.tag(this.getClass().getSimpleName())
				.post(builder.build());
	}

	public String getUsername() {
		return username;
	}

	public String getModuleId() {
		return moduleId;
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
