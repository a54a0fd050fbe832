/*
 * Sends a POST that deletes one comment, carrying the comment id and the current user's id as a
 * JSON body. The constructor fills the OkHttp builder once, and addHeader must be called before
 * getRequest for a header to appear in the built request.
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
 * @ClassName DeleteCommentRequest
 * @Desc 删除评论
 */

public class DeleteCommentRequest implements NetWorkRequest {

    /**
     * Stays null if building the body or the URL throws, since the exception is only printed.
     */
    private Request.Builder rqtBuilder;
    public DeleteCommentRequest(int commentId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commentId", commentId);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getDeleteCommentUrl()).post(body).tag(this.getClass().getSimpleName());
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
