/*
 * Builds an OkHttp POST request that deletes a wc document. The JSON body names it by topicId and
 * msgId and carries the current wc user id as createBy.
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
 * 删除微窗文档请求
 */
public class WCDeleteTopicRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    /**
     * topicId is an int and msgId a long. Both are sent together, so the server gets the document
     * and its message in one call.
     */
    public WCDeleteTopicRequest(int topicId, long msgId) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("topicId", topicId);
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            bodyObject.put("msgId", msgId);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // The body is posted to the delete-topic URL. getRequest builds from this builder and
            // addHeader adds to it.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getDeleteTopicUrl())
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
