/*
 * Builds an OkHttp POST request that reviews a member's request to join a wc. The JSON body holds
 * wcId, the member's userId, a review type and the reviewer's wc user id as createBy.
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
 * 审核微窗成员请求
 */
public class WCMemberVerifyRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    /**
     * wcId is a long here, and userId and type are ints. type is passed through unchanged, and the
     * server reads what each value means.
     */
    public WCMemberVerifyRequest(long wcId, int userId, int type) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("wcId", wcId);
            bodyObject.put("userId", userId);
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            bodyObject.put("type", type);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // The body is posted to the member-verify URL. Headers added through addHeader go on
            // this builder.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getVerifyWcMemberUrl())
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
