/*
 * Posts a member change for one group. The wcId, the cached user id as createBy, the caller's data
 * array and a type code go into a JSON body for the add-member URL, which getRequest then builds.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWCMembersRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public AddWCMembersRequest(int wcId, JSONArray data, int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("wcId", wcId);
            json.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // data is nested as a JSON array value, not as a string; e.g. wcId 10, type 1 and two
            // members give {"wcId":10,"createBy":…,"data":[…,…],"type":1}.
            json.put("data", data);
            json.put("type", type);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getAddWCMemberUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            // On failure the trace is printed and rqtBuilder stays null, so no request can be
            // built from this instance.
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
