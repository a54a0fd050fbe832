/*
 * Deletes a message by a long id through a POST whose JSON body pairs that id with the current
 * user's id. getRequest and addHeader reuse the builder made in the constructor, so headers belong
 * before the first build.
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
 * @ClassName DeleteMsgRequest
 * @Desc 删除消息
 */

public class DeleteMsgRequest implements NetWorkRequest{

    private Request.Builder rqtBuilder;
    public DeleteMsgRequest(long msgId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is a long, so it is written as a JSON number without narrowing to int.
            jsonObject.put("msgId", msgId);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getDeleteMsgUrl()).post(body).tag(this.getClass().getSimpleName());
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
