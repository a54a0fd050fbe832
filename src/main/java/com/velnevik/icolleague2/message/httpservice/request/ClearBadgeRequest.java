/*
 * Builds a form-encoded POST of username and appCode to the clear-badge URL, and carries an opaque
 * callback object alongside it. Unlike most requests here it sets no tag and catches nothing, so a
 * failure in the constructor reaches the caller.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 清除徽标的请求
 * 
 *
 */
public class ClearBadgeRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	private Object webCallBack;
	
	public ClearBadgeRequest(String username,String appCode) {
		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("username", username);
		formBuilder.add("appCode", appCode);
		RequestBody requestBody = formBuilder.build();
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getClearbadge()).post(requestBody);
	}
	
	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}

	@Override
	public void addHeader(String name, String value) {
		rqtBuilder.addHeader(name, value);
	}

	/**
	 * Only stored and returned; nothing in this class uses it.
	 */
	public void setWebCallBack(Object webCallBack) {
		this.webCallBack = webCallBack;
	}

	public Object getWebCallBack() {
		return webCallBack;
	}

}
