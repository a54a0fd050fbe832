/*
 * Builds a GET, since no body is set, to the menu-permission URL for one app code. The code is
 * taken either directly or from the appCode key of a JSON object.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppMenuRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;
	private Object webCallBack;

	public GetAppMenuRequest(String appCode) {
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getMenuPermissionUrl(appCode));
	}
	
	/**
	 * A null object or a missing appCode key leaves the code as "", because the JSONException is
	 * caught and printed. Only this constructor tags the request with the class name.
	 */
	public GetAppMenuRequest(JSONObject jsonObject) {
		String appcode = "";
		if(jsonObject!=null){
			try {
				appcode = jsonObject.getString("appCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		rqtBuilder = new Request.Builder()
				.tag(this.getClass().getSimpleName())
				.url(ConfigUtil.getInst().getMenuPermissionUrl(appcode));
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
