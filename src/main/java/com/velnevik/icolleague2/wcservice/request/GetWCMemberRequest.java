/*
 * Lists the members of one item through a POST, sending the item id and the current user's id in a
 * JSON body. Headers go onto the builder through addHeader and are copied into each Request that
 * getRequest builds afterwards.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @ClassName GetWCMemberRequest
 * @Desc 获取微刊成员
 */

public class GetWCMemberRequest implements NetWorkRequest{
    /**
     * Assigned only after the body and the URL both succeed, and on any exception it stays null.
     */
    private Request.Builder rqtBuilder;
    public GetWCMemberRequest(int wcId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wcId", wcId);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getWCMemberUrl()).post(body).tag(this.getClass().getSimpleName());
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
        rqtBuilder.addHeader(name, value);
    }
}
