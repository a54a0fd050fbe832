/*
 * Builds an OkHttp POST request that removes the current wc user from one wc. The JSON body holds
 * wcId and the user id, sent twice: as memberId and as createBy.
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
 * 退出微窗请求
 */
public class QuitWCRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public QuitWCRequest(int wcId) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("wcId", wcId);
            // The member who leaves and the one who asks are both the cached wc user id, so this
            // request can only remove the current user.
            bodyObject.put("memberId", WCCacheUtil.getInstance().getWcUserId());
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // The body is posted to the quit URL from WCConfigUtil. getRequest and addHeader work
            // on this one builder.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getQuitWCUrl())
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
