/*
 * Builds a form-encoded POST that pages through a chat's members, sending chatId, the caller's
 * pageNum and a fixed page size.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 获取会话成员列表
 * 
 *
 */
public class GetChatMembersRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	
	public GetChatMembersRequest(String chatId, int pageNum) {
		try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("chatId", chatId);
			formBuilder.add("pageNum", pageNum + "");
			// Page size is fixed at 50, so callers change only pageNum to move through a large
			// chat; both numbers go as decimal strings.
			formBuilder.add("pageSize", 50 + "");
			RequestBody requestBody = formBuilder.build();
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getChatMembersUrl()).post(requestBody).tag(this.getClass().getSimpleName());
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
