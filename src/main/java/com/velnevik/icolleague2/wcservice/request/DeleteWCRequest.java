/*
 * Deletes the item with the given id through a POST, adding the current user's id to the JSON
 * body. The constructor does all the work, and getRequest may then be called more than once, each
 * time building a new Request with the same body.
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
 * @ClassName DeleteWCRequest
 * @Desc 删除微刊
 */

public class DeleteWCRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    public DeleteWCRequest(int wcId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wcId", wcId);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // The tag is the simple class name "DeleteWCRequest", which can be read back from the
            // built Request.
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getDeleteWCUrl()).post(body).tag(this.getClass().getSimpleName());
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
