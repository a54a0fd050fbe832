/*
 * Builds a form-encoded POST that marks one message as read by msgId, and carries a callback
 * object beside it. It sets no tag and has no try block, so constructor failures reach the caller.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 
 * 消息已读请求
 * 
 *
 */
public class ReadMessageRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;

	//回调对象
    private Object webCallBack;

	public ReadMessageRequest(String msgId) {
		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("msgId", msgId);
		RequestBody requestBody = formBuilder.build();
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getReadMessage()).post(requestBody);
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
