/*
 * Builds an OkHttp POST request for one page of files inside a given wc document. The body can be
 * narrowed by a search key, and it holds the current wc user id as createBy, along with topicId,
 * key, page and pageSize.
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
 * 目标微窗文档列表请求
 */
public class WCGetTopicFileListRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    /**
     * Paging uses page and pageSize. A null key makes put remove the key field, so the search
     * filter is left out of the body.
     */
    public WCGetTopicFileListRequest(int topicId, int page, int pageSize, String key) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            bodyObject.put("topicId", topicId);
            bodyObject.put("key", key);
            bodyObject.put("page", page);
            bodyObject.put("pageSize", pageSize);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // The body is posted to the topic file-list URL from WCConfigUtil and tagged with the
            // simple class name.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getTopiceFileListUrl())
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
