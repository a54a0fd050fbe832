/*
 * Posts an ids value and the cached createBy as JSON to the cancel-collect URL, and getRequest
 * builds the POST with any headers added through addHeader.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CancelCollectRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public CancelCollectRequest(int ids) {
        JSONObject json = new JSONObject();
        try {
            // The key is plural, but a single int is sent: ids 5 gives "ids":5, not an array.
            json.put("ids", ids);
            json.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getCancelWCCollectUrl())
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
