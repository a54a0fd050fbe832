/*
 * Fetches the full list through a POST whose JSON body holds only the current user's id. The body
 * and builder are made once in the constructor, and each getRequest call builds a new Request
 * carrying any headers added so far.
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
 * @ClassName GetAllWCRequest
 * @Desc 获取全部微刊
 */

public class GetAllWCRequest implements NetWorkRequest {


    private Request.Builder rqtBuilder;
    public GetAllWCRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // The media type declares UTF-8, and OkHttp encodes the JSON string with that charset.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getAllWCUrl()).post(body).tag(this.getClass().getSimpleName());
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
