/*
 * Builds the POST asking the update endpoint whether a newer app version exists. The form holds
 * the package name and version name taken from the given context, plus a fixed device type.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import android.content.Context;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;

import okhttp3.FormBody;
import okhttp3.Request;

public class CheckUpdateRequst implements NetWorkRequest {
	private Request.Builder requestBuilder;

	public CheckUpdateRequst(Context context){
		FormBody.Builder builder = new FormBody.Builder();
		// With a null context only deviceType is sent, because appcode and appVersion both need
		// the context.
		if (context!=null) {
			builder.add("appcode", context.getPackageName());
			builder.add("appVersion",PackageUtils.getVersionName(context));
		}
			builder.add("deviceType","android_phone");


		// The form is fixed here, so headers are the only thing that can still change before
		// getRequest.
		requestBuilder = new Request.Builder().url(ConfigUtil.getInst().getUpdate())
				.tag(getClass().getSimpleName()).post(builder.build());

	}

	@Override
	public Request getRequest() {
		return requestBuilder.build();
	}

	@Override
	public void addHeader(String name, String value) {
		requestBuilder.addHeader(name, value);
	}
}
