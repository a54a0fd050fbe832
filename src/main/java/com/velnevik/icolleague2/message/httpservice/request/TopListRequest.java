/*
 * Builds form-encoded POSTs either through the Xmas API URL, which forwards an apiUri with a JSON
 * apiPara, or straight to the contact domain. The first constructor takes apiUri from InitConfig,
 * the second takes it from the caller, and the third chooses the route by type. None of them sets
 * a tag or catches exceptions.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.lanretia.https.callback.NetWorkRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TopListRequest implements NetWorkRequest{

	private Request.Builder rqtBuilder;
	
	public TopListRequest(String username) {
		FormBody.Builder formBuilder = new FormBody.Builder();
		Gson gson = new Gson();
		Map<String, String> map = new HashMap<String, String>();
		// apiPara is the JSON of a one-entry map, so username u1 becomes {"xmas-biz-para":"u1"}.
		map.put("xmas-biz-para", username);
		formBuilder.add("apiUri", InitConfig.getInstance().topDataUrl);
		formBuilder.add("apiPara", gson.toJson(map));
		RequestBody requestBody = formBuilder.build();
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl()).post(requestBody);
    }
	public TopListRequest(String username, String apiUri) {
		FormBody.Builder formBuilder = new FormBody.Builder();
		Gson gson = new Gson();
		Map<String, String> map = new HashMap<String, String>();
		map.put("xmas-biz-para", username);
		formBuilder.add("apiUri", apiUri);
		formBuilder.add("apiPara", gson.toJson(map));
		RequestBody requestBody = formBuilder.build();
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl()).post(requestBody);
    }
	public TopListRequest(String value, String apiUri, String type) {
		FormBody.Builder formBuilder = new FormBody.Builder();
		// Type "1" posts username straight to the contact domain plus apiUri, so apiUri "a/b"
		// gives the domain followed by "a/b". Any other type, null included, takes the same Xmas
		// route as the second constructor.
		if(TextUtils.equals(type, "1")){
			formBuilder.add("username",value);
			apiUri = ConfigUtil.getInst().getContactDomain() + apiUri;
			rqtBuilder = new Request.Builder().url(apiUri).post(formBuilder.build());
		}else {
			Gson gson = new Gson();
			Map<String, String> map = new HashMap<String, String>();
			map.put("xmas-biz-para", value);
			// apiUri is added as a form field before the local variable is reused for the Xmas
			// URL, so these lines must stay in this order.
			formBuilder.add("apiUri", apiUri);
			formBuilder.add("apiPara", gson.toJson(map));
			apiUri = ConfigUtil.getInst().getXmasApiUrl();
			rqtBuilder = new Request.Builder().url(apiUri).post(formBuilder.build());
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
