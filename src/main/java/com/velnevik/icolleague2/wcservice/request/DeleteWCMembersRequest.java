/*
 * Removes a single user from an item through a POST carrying both ids as JSON. No cached creator
 * id is added, so the body holds exactly the two ids passed in.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @ClassName DeleteWCMembersRequest
 * @Desc 删除微刊成员
 */

public class DeleteWCMembersRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    public DeleteWCMembersRequest(int wcId, int userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wcId", wcId);
            jsonObject.put("userId", userId);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getDeleteWCMemberUrl()).post(body).tag(this.getClass().getSimpleName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
       // Headers accumulate on the shared builder and are copied into each request built
       // afterwards.
       rqtBuilder.addHeader(name, value);
    }
}
