/*
 * Posts a commentId and the cached createBy as JSON to the cancel-praise URL, and getRequest
 * builds the POST with any headers added through addHeader.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CancelPraiseRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public CancelPraiseRequest(int commentId) {
        JSONObject json = new JSONObject();
        try {
            // Keyed by commentId rather than msgId, unlike AddPraiseRequest, so the caller must
            // pass the id of the like record and not the message id.
            json.put("commentId", commentId);
            json.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getCancelPraiseUrl())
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
