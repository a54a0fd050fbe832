/*
 * Wraps a JSON string built by the caller in a UTF-8 JSON POST to the comment-on-comment URL and
 * gives out OkHttp requests built from it. Headers go into the same builder, so a header added
 * after a getRequest call only shows up in later calls.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AddCommentForCommentRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public AddCommentForCommentRequest(String json) {
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            // If creating the body or looking up the URL throws, the trace is printed and
            // rqtBuilder stays null.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getAddCommentForComUrl())
                    .post(body)
                    .tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request getRequest() {
        // Each call builds a new Request from the current builder state, including headers added
        // so far.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
