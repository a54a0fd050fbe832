/*
 * Builds a JSON POST to the unattention public URL with paging, keyword and scope. The two shorter
 * constructors delegate to the full one with defaults.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 获取未关注应用的请求
 * 
 *
 */
public class GetBusinessNoRequest implements NetWorkRequest{

	private Request.Builder rqtBuilder;
	
	/**
	 * Defaults ask for page 1 with page size 99999 and scope "0", so the whole list is asked for
	 * in one page.
	 */
	public GetBusinessNoRequest() {
		this(99999, 1, "", "0");
    }
	
	public GetBusinessNoRequest(String keyword) {
		this(99999, 1, keyword, "0");
    }
	
	public GetBusinessNoRequest(int pageSize, int pageNum, String keyword, String scope) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Numbers are concatenated into strings, so a pageSize of 20 is sent as "20" and not
			// as 20.
			jsonObject.put("pageSize", pageSize + "");
			jsonObject.put("pageNum", pageNum + "");
			// With org.json a null keyword removes the key, so it is then absent from the body.
			jsonObject.put("keyword", keyword);
			jsonObject.put("scope", scope);
	        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getUnAttentionPublicUrl()).post(requestBody).tag(this.getClass().getSimpleName());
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
