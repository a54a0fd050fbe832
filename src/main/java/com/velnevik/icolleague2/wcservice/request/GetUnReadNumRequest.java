/*
 * Issues a GET for one user's unread count, passing the id to the URL getter as text and sending
 * no body.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.Request;

/**
 * @ClassName GetUnReadNumRequest
 * @Desc 获取未读消息数
 */

public class GetUnReadNumRequest implements NetWorkRequest {


    private Request.Builder rqtBuilder;
    public GetUnReadNumRequest(long userId) {
      // There is no try/catch here, so an exception thrown while building the URL propagates out
      // of the constructor. The long becomes its decimal text, so 42L becomes "42".
      rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getUnReadNumUrl(userId+"")).tag(this.getClass().getSimpleName());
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
