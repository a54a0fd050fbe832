/*
 * Builds OkHttp POST requests that fetch one page of messages for a wc. Each request has a JSON
 * body carrying the current wc user id as createBy. The three constructors share one endpoint and
 * differ only in the filters they put in the body: plain paging from createAt, a publisher plus a
 * date range, or a page number plus a search key. Callers construct an instance, may add headers,
 * then call getRequest.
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
 * 微窗消息列表请求
 */
public class GetWCMsgListRequest implements NetWorkRequest {
    /**
     * Set only by a constructor. getRequest and addHeader both use this one builder, so headers
     * added before a build are carried into that request.
     */
    private Request.Builder rqtBuilder;

    /**
     * Pages by createAt and pageSize alone. Passing a null createAt makes JSONObject.put drop the
     * key, so the body is sent without createAt.
     */
    public GetWCMsgListRequest(int wcId, String createAt, int pageSize) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("wcId", wcId);
            // The sender is taken from the wc user cache at construction time, not when the
            // request is built.
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            bodyObject.put("createAt", createAt);
            bodyObject.put("pageSize", pageSize);
            // The JSON text is sent as the POST body with a UTF-8 JSON media type.
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // The tag is the simple class name, which lets every request of this type be told
            // apart by tag inside OkHttp.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getWCMsgListUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a publisher and a date range to the same paging fields. startDate and endDate are
     * longs, and they go into the body as JSON numbers.
     */
    public GetWCMsgListRequest(int wcId, String createAt, int pageSize, int publisher, long startDate, long endDate) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("wcId", wcId);
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            bodyObject.put("createAt", createAt);
            bodyObject.put("pageSize", pageSize);
            bodyObject.put("publisher", publisher);
            bodyObject.put("startDate", startDate);
            bodyObject.put("endDate", endDate);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getWCMsgListUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages by page number instead of only by createAt, and adds a search key. With a null key,
     * put removes the entry, so no key field is sent.
     */
    public GetWCMsgListRequest(int wcId, String createAt, int page, int pageSize, String key) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("wcId", wcId);
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            bodyObject.put("createAt", createAt);
            bodyObject.put("page", page);
            bodyObject.put("pageSize", pageSize);
            bodyObject.put("key", key);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getWCMsgListUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Request getRequest() {
        // Each call builds a new Request from the shared builder. A header added after one call
        // appears only in requests built after it.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        // Request.Builder.addHeader appends, so adding the same name twice sends both values.
        rqtBuilder.addHeader(name, value);
    }

}
