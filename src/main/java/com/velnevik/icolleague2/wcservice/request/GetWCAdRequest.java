/*
 * Issues a GET for banner data with no parameters and no body, using a URL taken from the config
 * singleton.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.Request;

/**
 * @ClassName GetWCAdRequest
 * @Desc 获取微刊banner数据
 */

public class GetWCAdRequest implements NetWorkRequest{


    private Request.Builder rqtBuilder;
    public GetWCAdRequest() {
        try {
            // With no post() call, OkHttp defaults to GET. A failure here is printed and leaves
            // rqtBuilder null.
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getWCAdUrl()).tag(this.getClass().getSimpleName());
        }catch (Exception e){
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
