/*
 * Builds an OkHttp POST request that sends one wc message. The caller's msgDetail JSON is wrapped
 * in a body that also carries the current wc user id as createBy.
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
 * 发送微窗消息请求
 */
public class SendWCMsgRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public SendWCMsgRequest(JSONObject msgDetail) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // msgDetail is nested as a JSON object, not as a string. If it is null, put removes
            // the key, and the body holds only createBy.
            bodyObject.put("msgDetail", msgDetail);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // The body is posted to the send-message URL and tagged with the simple class name.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getSendWCMsgUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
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
