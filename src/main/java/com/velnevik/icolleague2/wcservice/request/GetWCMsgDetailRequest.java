/*
 * Requests the details of a single message through a POST, sending the message id as a long and
 * the current user's id in a JSON body. The constructor prepares the builder, addHeader adds to
 * it, and getRequest builds a fresh immutable request each time it is called.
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
 * @ClassName GetWCMsgDetailRequest
 * @Desc 获取消息详情
 */

public class GetWCMsgDetailRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public GetWCMsgDetailRequest(long msgId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", msgId);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // If serializing the body or reading the URL throws, only the stack trace is printed
            // and the object keeps a null builder.
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getWCMsgDetailUrl()).post(body).tag(this.getClass().getSimpleName());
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
