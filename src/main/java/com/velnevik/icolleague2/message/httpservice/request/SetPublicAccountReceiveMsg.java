/*
 * Builds a GET that turns receiving messages from an account on or off, by picking one of two
 * ConfigUtil URLs for the id.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class SetPublicAccountReceiveMsg implements NetWorkRequest {
	
	
	private Request.Builder rqtBuilder;
	
	public SetPublicAccountReceiveMsg(String id, String isFollow) {
		try {
			String url = "";
			// Only the exact string "1" picks the accept URL; "0", any other value and null all
			// pick the refuse URL.
			if (TextUtils.equals(isFollow, "1")) {
				url = ConfigUtil.getInst().getAcceptMsgPublicAccountUrl(id);
			} else {
				url = ConfigUtil.getInst().getRefuseMsgPublicAccountUrl(id);
			}
			FormBody.Builder formBuilder = new FormBody.Builder();
			rqtBuilder = new Request.Builder().url(url).get().tag(this.getClass().getSimpleName());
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
