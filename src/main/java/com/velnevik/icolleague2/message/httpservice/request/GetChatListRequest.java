/*
 * Builds a GET with no parameters for the chat list URL; only headers added through addHeader
 * change it.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.Request;

/**
 * 
 * 同步群组的请求
 * 
 *
 */
public class GetChatListRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	
	public GetChatListRequest() {
		try {
			// No body and no query: the URL from ConfigUtil is the whole request.
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getChatListInfoUrl()).get().tag(this.getClass().getSimpleName());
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
