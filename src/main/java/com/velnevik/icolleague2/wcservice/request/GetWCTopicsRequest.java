/*
 * Builds an OkHttp POST request that asks for one page of wc documents belonging to the current wc
 * user. The JSON body holds createBy, page and pageSize. Headers may be added before getRequest
 * builds the request.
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
 * 获取微窗文档列表请求
 */
public class GetWCTopicsRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;


    /**
     * page and pageSize go into the body unchanged. The server decides whether paging starts at
     * zero or one.
     */
    public GetWCTopicsRequest(int page, int pageSize) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            bodyObject.put("page", page);
            bodyObject.put("pageSize", pageSize);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // The body is posted to the topic-list address from WCConfigUtil, tagged with the
            // simple class name.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getTopiceListUrl())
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
