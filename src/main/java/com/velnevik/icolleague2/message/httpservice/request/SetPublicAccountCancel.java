/*
 * Builds a GET for the cancel URL that ConfigUtil derives from the account id. There is no body,
 * so the id travels only in that URL.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.Request;

public class SetPublicAccountCancel implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	
	public SetPublicAccountCancel(String id) {
		try {
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getCancelPublicAccountUrl(id)).get().tag(this.getClass().getSimpleName());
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
