/*
 * Builds an OkHttp POST request that edits a task message. The JSON body holds the current user's
 * wc id and display name, the task JSON, msgId and title. The two constructors pick different
 * endpoints: one without attachments posts to the first task-modify URL, and one with an
 * attachList posts to the V2 URL. Either way, the caller adds headers and then calls getRequest.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改任务消息api
 */
public class WCModifyTaskRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    /**
     * Sends only the task fields, with no attachList key, to the first modify URL. A null task or
     * title drops that key from the body.
     */
    public WCModifyTaskRequest(JSONObject task, long msgId, String title) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // creator comes from CacheUtil and createBy from WCCacheUtil, so the two ids come from
            // different caches.
            bodyObject.put("creator", CacheUtil.getInstance().getChineseName());
            bodyObject.put("task", task);
            bodyObject.put("msgId", msgId);
            bodyObject.put("title", title);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getWCModifyTaskUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same fields as the first constructor plus attachList, posted to the V2 URL. A null
     * attachList removes the key, yet the request still goes to V2.
     */
    public WCModifyTaskRequest(JSONObject task, JSONArray attachList,long msgId, String title) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            bodyObject.put("creator", CacheUtil.getInstance().getChineseName());
            bodyObject.put("task", task);
            bodyObject.put("msgId", msgId);
            bodyObject.put("title", title);
            // attachList is nested as a JSON array.
            bodyObject.put("attachList", attachList);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // Choosing the V2 URL here is the only difference in routing between the two
            // constructors.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getWCModifyTaskUrlV2())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // Builds from whichever constructor set the builder. Each call returns a new Request.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }

}
