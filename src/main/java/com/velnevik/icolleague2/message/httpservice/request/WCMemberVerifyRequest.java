/*
 * Builds a JSON POST to a fixed path under the contact domain, sending wcId, userId, type and the
 * cached current user as createBy. Unlike the string-valued JSON in the other requests, these
 * values go as JSON numbers.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class WCMemberVerifyRequest implements NetWorkRequest{

	private Request.Builder rqtBuilder;

	public WCMemberVerifyRequest(long wcId, int userId, int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("wcId", wcId);
			jsonObject.put("userId", userId);
			// createBy comes from parsing the cached user id. A non-numeric id throws
			// NumberFormatException, which is caught and printed, and rqtBuilder is then never
			// set.
			jsonObject.put("createBy", Integer.parseInt(CacheUtil.getInstance().getUserId()));
			jsonObject.put("type", type);

			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
			rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getContactDomain()+"api-workcicle/virifyWcMember-v1").post(requestBody).tag(this.getClass().getSimpleName());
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
