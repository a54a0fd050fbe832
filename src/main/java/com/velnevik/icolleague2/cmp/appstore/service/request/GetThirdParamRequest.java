package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 获取第三方业务票据，返回 {code:"1000", data:{tokenId, remoteIp}}；用户由请求头中的 token 确定
 */
public class GetThirdParamRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	public GetThirdParamRequest() {
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getContactDomain() + "icolleague-web/thirdparty/getThirdParam")
				.tag(this.getClass().getSimpleName())
				.post(new FormBody.Builder().build());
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
