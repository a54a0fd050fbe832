/*
 * Builds an OkHttp POST request that sets the wc background image. The JSON body describes an
 * already uploaded attachment by id, name, size and pixel dimensions. Unlike most of these
 * requests, the body has no createBy field.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 设置微窗背景图请求
 */
public class SetWCBgRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    /**
     * fileSize is a long, and width and height are ints. All three are sent as JSON numbers, and a
     * null attachId or fileName drops its key.
     */
    public SetWCBgRequest( String attachId, String fileName, long fileSize,int width,int height) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("attachId", attachId);
            bodyObject.put("fileName", fileName);
            bodyObject.put("fileSize", fileSize);
            bodyObject.put("width",width);
            bodyObject.put("height",height);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());

            // The body is posted to the set-background URL from WCConfigUtil and tagged with the
            // simple class name.
            rqtBuilder = new Request.Builder()
                    .url(WCConfigUtil.getInst().getSetWcBgUrl())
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
