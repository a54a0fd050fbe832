/*
 * Requests one page of popular authors over a time window through a POST, sending page, pageSize
 * and the window's two bounds as JSON numbers. No user id is included, so the body depends only on
 * the four arguments.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @ClassName GetWCHotWriterRequest
 * @Desc 热门作者
 */

public class GetWCHotWriterRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    public GetWCHotWriterRequest(int page, int pageSize, long staDate, long endDate) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            // The parameter staDate is sent under the key "startDate", while endDate keeps its own
            // name.
            jsonObject.put("startDate", staDate);
            jsonObject.put("endDate", endDate);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getHotWriterUrl()).post(body).tag(this.getClass().getSimpleName());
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
        // Appends a header to the shared builder and never replaces an existing one.
        rqtBuilder.addHeader(name, value);
    }
}
