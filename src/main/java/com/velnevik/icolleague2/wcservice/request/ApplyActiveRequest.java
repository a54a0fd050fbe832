/*
 * Sends a reply to an activity message. The msgId and a status code are posted with the cached
 * user id and Chinese name as JSON to the apply-activity URL, and getRequest builds the POST with
 * any headers added through addHeader.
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

public class ApplyActiveRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public ApplyActiveRequest(long msgId, int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId);
            // status is forwarded exactly as given; no range check happens here, so the accepted
            // codes are whatever the server takes.
            json.put("status", status);
            json.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            json.put("creator", CacheUtil.getInstance().getChineseName());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getApplyActivityUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            // Errors in building JSON or the request are only printed, and the constructor still
            // returns normally.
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
