/*
 * Sends a JSON string built by the caller, unchanged, as a UTF-8 JSON POST to the
 * comment-on-message URL. Callers may add headers with addHeader before each getRequest build.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AddCommentForMsgRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public AddCommentForMsgRequest(String json) {
        try {
            // The JSON is not parsed here, so a malformed string is still posted as given and is
            // only checked by the receiving side.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getAddCommentForMsgUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // The builder is tagged with the simple class name, so every request from here carries
        // "AddCommentForMsgRequest" as its tag.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
