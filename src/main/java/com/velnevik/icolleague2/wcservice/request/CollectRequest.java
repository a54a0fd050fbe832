/*
 * Collects a message. The msgId, the cached user id and a collection URL from the general
 * ConfigUtil are packed as JSON with an optional param object, then posted to the group collect
 * URL. The body therefore carries one URL while the request itself goes to another.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CollectRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public CollectRequest(long msgId, String type, JSONObject param) {
        JSONObject json = new JSONObject();
        try {
            //msgId, url, param{}, createBy
            json.put("msgId", msgId);
            json.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // The collection URL is written into the body as data; the target of the request is
            // set separately below.
            json.put("url", ConfigUtil.getInst().getAddCollectionUrl());
            // A null param leaves the key out, so the body then has only msgId, createBy and url.
            if(param!=null) {
                json.put("param", param);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getWCCollectUrl())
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
