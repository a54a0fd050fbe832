/*
 * Builds a form-encoded POST that asks to join a chat, sending chatId and applyInfo to the apply
 * URL from ConfigUtil. The builder is kept so headers can be added, and getRequest then turns it
 * into the final request.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 
 * 申请加入会话请求
 * 
 *
 */
public class ApplyInChatRequest implements NetWorkRequest{

	private Request.Builder rqtBuilder;
	
	public ApplyInChatRequest(String chatId, String applyInfo) {
		try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("chatId", chatId);
			formBuilder.add("applyInfo", applyInfo);
			RequestBody requestBody = formBuilder.build();
			// Tagged with the simple class name, so every request of this type carries the same
			// tag.
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getApplyInChatUrl()).post(requestBody).tag(this.getClass().getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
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
