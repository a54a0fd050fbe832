/*
 * Requests the details of one item through a POST, sending its id together with the current user's
 * id as JSON. The constructor stores a ready builder, which getRequest turns into a new Request on
 * each call and addHeader extends.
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
 * @ClassName GetWCDetailRequest
 * @Desc 获取微刊详情
 */

public class GetWCDetailRequest implements NetWorkRequest {


    private Request.Builder rqtBuilder;

    public GetWCDetailRequest(int wcId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wcId", wcId);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // The tag is "GetWCDetailRequest", the class's simple name, and it travels with every
            // Request built from this builder.
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getWCDetailUrl()).post(body).tag(this.getClass().getSimpleName());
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
