/*
 * Builds the POST that deletes collection items by id. The kept builder lets addHeader attach
 * headers until getRequest builds the Request.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class DeleteCollectionRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	/**
	 * ids is sent as one string field exactly as given, so any joining of several ids is left to
	 * the caller.
	 */
	public DeleteCollectionRequest(String ids) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("ids",ids);
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getDeleteCollectionUrl()).post(builder.build()).tag(getClass().getSimpleName());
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
