/*
 * Builds a form-encoded POST to the attention app list URL from ConfigUtil, carrying the username
 * and, when present, the device type and id. Headers added through addHeader before getRequest end
 * up on the built request. The webCallBack slot only holds an object for the caller to read back
 * later.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class AttentionAppListRequest implements NetWorkRequest{
    private Request.Builder rqtBuilder;
    private Object webCallBack;
    public AttentionAppListRequest(String username,String deviceType,String deviceId){
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("username",username);
        // Null or empty deviceType and deviceId are left out of the body rather than sent as blank
        // fields.
        if(!TextUtils.isEmpty(deviceType)){
            formBody.add("deviceType",deviceType);
        }
        if(!TextUtils.isEmpty(deviceId)){
            formBody.add("deviceId",deviceId);
        }
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getAttentionAppList())
                .tag(getClass().getSimpleName())
                .post(formBody.build());

    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);

    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
