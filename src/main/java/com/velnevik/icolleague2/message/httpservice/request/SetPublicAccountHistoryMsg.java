/*
 * Builds a GET for the account history URL, with the id as its query string.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.Request;

public class SetPublicAccountHistoryMsg implements NetWorkRequest {
	
	private Request.Builder rqtBuilder;
	
	public SetPublicAccountHistoryMsg(String id) {
		try {
			// The id is appended as is, with no URL encoding, so it must already be URL-safe; id
			// 42 gives the base URL plus ?id=42.
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getPublicAccountHostoryUrl() + "?id=" + id).get().tag(this.getClass().getSimpleName());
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
