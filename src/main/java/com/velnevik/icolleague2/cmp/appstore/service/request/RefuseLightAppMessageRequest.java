package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 拒绝轻应用推送消息；成功后 NetWorkProcesser 以 getAppcode()（即模块 id）更新本地模块的接收状态
 */
public class RefuseLightAppMessageRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;
	private String appcode;

	public RefuseLightAppMessageRequest(String username, String moduleId, String deviceToken) {
		FormBody.Builder builder = new FormBody.Builder();
		this.appcode = moduleId;
		builder.add("username", username);
		builder.add("moduleId", moduleId);
		builder.add("deviceToken", deviceToken);
		builder.add("deviceType", CacheUtil.getInstance().getDeviceType());
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getRefuseLightAppMessage())
				.tag(this.getClass().getSimpleName())
				.post(builder.build());
	}

	/**
	 * 模块 id，与 ICAppStoreDbUtil.updateModuleIsReceiveMsg 的参数一致
	 */
	public String getAppcode() {
		return appcode;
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
