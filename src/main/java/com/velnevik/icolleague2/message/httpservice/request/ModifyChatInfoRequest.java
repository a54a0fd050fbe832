/*
 * Builds a form-encoded POST that changes one aspect of a chat through a single URL, with the
 * change chosen by type.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 
 * 修改会话信息请求
 * 
 *
 */
public class ModifyChatInfoRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	
	/**
	 * 
	 * @param chatId
	 * @param type 1：修改名称  2：修改群组描述  3：退出群组
	 * @param value
	 */
	public ModifyChatInfoRequest(String chatId, int type, String value) {
		try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("chatId", chatId);
			// type goes as a decimal string and value is sent unchanged whatever the type; this
			// class does not check type against any range.
			formBuilder.add("type", type + "");
			formBuilder.add("value", value);
			RequestBody requestBody = formBuilder.build();
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getModifyChatUrl()).post(requestBody).tag(this.getClass().getSimpleName());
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
