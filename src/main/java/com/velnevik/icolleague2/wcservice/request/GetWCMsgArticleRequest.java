/*
 * Requests one page of message articles through a POST whose only JSON fields are page and
 * pageSize, with no user id. The builder is prepared once in the constructor, so calling
 * getRequest twice yields two requests with identical bodies.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @ClassName GetWCMsgArticleRequest
 * @Desc 获取消息文章
 */

public class GetWCMsgArticleRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    public GetWCMsgArticleRequest(int page, int pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // OkHttp uses POST because a body is attached, and the tag is
            // "GetWCMsgArticleRequest".
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getWCMsgArticleUrl()).post(body).tag(this.getClass().getSimpleName());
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
