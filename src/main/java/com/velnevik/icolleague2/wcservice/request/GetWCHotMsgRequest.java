/*
 * Requests one page of popular messages through a POST, sending only page and pageSize with no
 * user id. The numbers pass through unchecked, so a zero or negative page reaches the server as
 * given.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @ClassName GetWCHotMsgRequest
 * @Desc 热门消息
 */

public class GetWCHotMsgRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    public GetWCHotMsgRequest(int page, int pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // If anything above throws, rqtBuilder stays null, and both getRequest and addHeader
            // dereference it.
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getHotMsgUrl()).post(body).tag(this.getClass().getSimpleName());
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
