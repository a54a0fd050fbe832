/*
 * Creates topics for a message in two ways: one constructor posts a single topic name, with an
 * optional existing id, to the create-topic URL, and the other posts an array of topics to the
 * topic-list URL. Both fill the same builder, so getRequest and addHeader work on whichever
 * request the chosen constructor set up.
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

public class CreateTopicRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public CreateTopicRequest(String topicName, long msgId, int topicId) {
        JSONObject json = new JSONObject();
        try {
            json.put("topicName", topicName);
            json.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            json.put("msgId", msgId);
            // Zero means no id, so the key is left out: topicId 0 sends only topicName, createBy
            // and msgId, while 7 adds "topicId":7.
            if (topicId != 0) {
                json.put("topicId", topicId);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getCreateTopicUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch form, which posts to a different URL from the single-topic constructor.
     */
    public CreateTopicRequest(long msgId, JSONArray topics) {
        JSONObject json = new JSONObject();
        try {
            json.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            json.put("msgId", msgId);
            // topics is nested as a JSON array value; its element shape is left to the caller.
            json.put("topics", topics);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getCreateTopicListUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // If either constructor failed, rqtBuilder was never set, and no request can be built.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
