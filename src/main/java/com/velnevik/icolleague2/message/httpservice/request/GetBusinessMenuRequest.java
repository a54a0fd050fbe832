/*
 * Builds a form-encoded POST to the business menu URL, sending id and version only when each is
 * present, tagged with the class name.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 获取应用分组的请求
 * 
 *
 */
public class GetBusinessMenuRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	
	public GetBusinessMenuRequest(String id, String version) {
		try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			// Null or empty values are left out rather than sent blank: id "" with version "3"
			// posts only version=3, and with both empty the form is empty.
			if (!TextUtils.isEmpty(id)) {
				formBuilder.add("id", id);
			}
			if (!TextUtils.isEmpty(version)) {
				formBuilder.add("version", version);
			}
			RequestBody requestBody = formBuilder.build();
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getBusinessMenuUrl()).post(requestBody).tag(this.getClass().getSimpleName());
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
		// Adds rather than replaces, so calling it twice with one name sends both values.
		rqtBuilder.addHeader(name, value);
	}

}
