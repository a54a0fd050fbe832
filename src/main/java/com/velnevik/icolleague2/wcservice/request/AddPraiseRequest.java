/*
 * Builds a POST that likes a message. The JSON body holds the given msgId, the cached group user
 * id as createBy and the cached Chinese name as creator, and it goes to the praise URL. Headers
 * can be added until getRequest builds the request, and getRequest can be called more than once.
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

public class AddPraiseRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public AddPraiseRequest(long msgId) {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId);
            // Both user values are read from the caches when the constructor runs, so a request
            // built before login keeps whatever the caches held then.
            json.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            json.put("creator", CacheUtil.getInstance().getChineseName());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getPraiseUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());

        } catch (Exception e) {
            // Any failure here, JSON or URL lookup, prints the trace and leaves rqtBuilder unset.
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
