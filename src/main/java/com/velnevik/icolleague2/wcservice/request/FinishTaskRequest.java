/*
 * Marks one task item inside a message as done and records who finished it, through a POST keyed
 * by message id, item id and a type code. The JSON body is built once in the constructor,
 * getRequest builds from the stored builder, and addHeader appends to it.
 */
package com.velnevik.icolleague2.wcservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @ClassName FinishTaskRequest
 * @Desc 消息任务完成接口
 */

public class FinishTaskRequest implements NetWorkRequest{

    private Request.Builder rqtBuilder;
    public FinishTaskRequest(long msgId, int itemId, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", msgId);
            jsonObject.put("itemId", itemId);
            jsonObject.put("type", type);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // The Chinese name is sent as it is, with no fallback to the user name, and a null
            // value leaves the creator key out of the body.
            jsonObject.put("creator", CacheUtil.getInstance().getChineseName());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getFinishTaskUrl()).post(body).tag(this.getClass().getSimpleName());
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
