/*
 * Asks for the current user's own list through a POST whose only JSON field is that user's id.
 * getRequest and addHeader both work on the builder the constructor prepared, so a header must be
 * added before the request meant to carry it is built.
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
 * @ClassName GetMyWCRequest
 * @Desc 获取我的微刊列表
 */

public class GetMyWCRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    public GetMyWCRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is read from the cache when this object is constructed, not when the request
            // is sent.
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getMyWCUrl()).post(body).tag(this.getClass().getSimpleName());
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
