/*
 * Builds a form POST to the reset-password URL carrying the old and new passwords plus the cached
 * username as userCode; headers go on through addHeader before getRequest.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class MineResetPwdRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    public MineResetPwdRequest(String oldPwd,String newPwd){
        FormBody.Builder  builder = new FormBody.Builder();
        builder.add("oldPwd",oldPwd);
        builder.add("newPwd",newPwd);
        // The user comes from CacheUtil when the request is built, so the caller supplies only the
        // two passwords.
        builder.add("userCode", CacheUtil.getInstance().getUserName());
        rqtBuilder = new Request.Builder().
                url(ConfigUtil.getInst().getResetPasswordUrl())
                .post(builder.build())
                .tag(getClass().getSimpleName());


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
