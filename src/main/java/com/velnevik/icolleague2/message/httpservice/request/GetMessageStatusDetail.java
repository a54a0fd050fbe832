/*
 * Builds a form-encoded POST of one msgId to the message status detail URL, tagged with the class
 * name.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 请求消息状况的请求，用于iccore拉取信息状况的具体数据
 * 
 *
 */
public class GetMessageStatusDetail implements NetWorkRequest{
	
	private Request.Builder rqtBuilder;
	
	public GetMessageStatusDetail(String msgId) {
		try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("msgId", msgId);
			RequestBody requestBody = formBuilder.build();
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getMessageStatusDetail()).post(requestBody).tag(this.getClass().getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Each call builds a new Request from the same builder, so headers added later appear only in
	 * later builds.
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
