/*
 * Renames an existing item by posting its id, the new name and the current user's id as JSON.
 * After the constructor has prepared the builder, callers add headers and then call getRequest to
 * obtain the immutable OkHttp request.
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
 * @ClassName EditWCRequest
 * @Desc 修改微刊标题
 */

public class EditWCRequest implements NetWorkRequest{

    private Request.Builder rqtBuilder;
    public EditWCRequest(int wcId, String wcName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wcId", wcId);
            // A null name removes the key instead of storing JSON null, so the body then carries
            // only wcId and createBy.
            jsonObject.put("wcName", wcName);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getEditWCNameUrl()).post(body).tag(this.getClass().getSimpleName());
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
