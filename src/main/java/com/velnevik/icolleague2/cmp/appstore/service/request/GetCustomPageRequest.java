/*
 * Builds a GET for the current user's workbench page, tagged with the class name.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.Request;

public class GetCustomPageRequest implements NetWorkRequest{

	private Request.Builder rqtBuilder;
	private Object webCallBack;

	public GetCustomPageRequest() {
		// The OA domain is joined directly to cndi/workbench/ and the cached username: domain D/
		// and user u give D/cndi/workbench/u. The domain therefore needs its own trailing slash.
		// The username is read once, at construction.
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst()
				.getOADomain()+"cndi/workbench/"+CacheUtil.getInstance().getUserName())
				.tag(this.getClass().getSimpleName());
	}

	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}

	@Override
	public void addHeader(String key, String value) {
		rqtBuilder.addHeader(key, value);
	}

	public void setWebCallBack(Object webCallBack) {
		this.webCallBack = webCallBack;
	}

	public Object getWebCallBack() {
		return webCallBack;
	}
}
