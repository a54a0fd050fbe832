/*
 * Fetches a page of messages filtered by a topic id or a keyword, along with the current user's
 * id, through a POST. All five fields go into one JSON body in the constructor, and getRequest and
 * addHeader then use the stored builder.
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
 * @ClassName GetWCMsgListByTopicRequest
 * @Desc 根据话题（或关键字）获取消息列表
 */

public class GetWCMsgListByTopicRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    public GetWCMsgListByTopicRequest(int topicId, int page, int pageSize, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("topicId", topicId);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // A null key drops the field entirely, because Android's JSONObject.put removes a name
            // that is mapped to null.
            jsonObject.put("key", key);
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getWCMsgListByTopicUrl()).post(body).tag(this.getClass().getSimpleName());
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
