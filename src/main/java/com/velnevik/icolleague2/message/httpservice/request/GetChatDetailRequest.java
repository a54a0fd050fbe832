/*
 * Builds a form-encoded POST of one chatId to the chat detail URL, tagged with the class name. The
 * held builder lets headers be added before getRequest is called.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 
 * 获取聊天信息请求
 * 
 *
 */
public class GetChatDetailRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	
	public GetChatDetailRequest(String chatId) {
		try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("chatId", chatId);
			RequestBody requestBody = formBuilder.build();
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getChatDetailUrl()).post(requestBody).tag(this.getClass().getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Builds a fresh Request from the builder on every call, so headers must be added first to
	 * appear in it.
	 */
	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}

	@Override
	public void addHeader(String name, String value) {
		rqtBuilder.addHeader(name, value);
	}

}
