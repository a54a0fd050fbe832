/*
 * Builds an OkHttp POST request that casts the current user's vote for one item of a message. The
 * voter is named twice: by the wc user id from WCCacheUtil and by the display name from CacheUtil.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 消息投票请求
 */
public class SetVoteRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;


    /**
     * msgId is a long and itemId a string, and both are copied into the body as given. A null
     * itemId drops that key.
     */
    public SetVoteRequest(long msgId, String itemId) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("msgId", msgId);
            bodyObject.put("itemId", itemId);
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // creator is read from the general CacheUtil, not the wc cache, so it follows that
            // cache's current user.
            bodyObject.put("creator", CacheUtil.getInstance().getChineseName());
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // The body is posted to the vote URL. Headers added later go on this same builder.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getVoteUrl())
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
