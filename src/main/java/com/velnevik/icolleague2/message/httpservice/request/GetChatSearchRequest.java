/*
 * Builds a form-encoded POST to the chat search URL with page number, page size and keyword,
 * tagged with the class name.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 
 * 获取会话搜索请求
 * 
 *
 */
public class GetChatSearchRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	
	public GetChatSearchRequest(int pageNum, int pageSize, String keyword) {
		try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			// Both paging numbers are sent as decimal strings: pageNum 2 and pageSize 20 post
			// pageNum=2 and pageSize=20 beside the keyword.
			formBuilder.add("pageNum", pageNum + "");
			formBuilder.add("pageSize", pageSize + "");
			formBuilder.add("keyword", keyword);
			RequestBody requestBody = formBuilder.build();
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getChatSearchUrl()).post(requestBody).tag(this.getClass().getSimpleName());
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
