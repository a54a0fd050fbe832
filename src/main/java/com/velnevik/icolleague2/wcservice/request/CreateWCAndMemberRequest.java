/*
 * Builds a POST that creates a new item from a name and a permission type, optionally with members
 * given as a JSON array, and stamps it with the current user's id and display name. The
 * constructor assembles the JSON body and keeps a prepared OkHttp builder. getRequest builds from
 * that builder and addHeader adds to it, so headers must be added before the request that should
 * carry them is built.
 */
package com.velnevik.icolleague2.wcservice.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName CreateWCAndMemberRequest
 * @Desc 添加微刊并添加成员
 */

public class CreateWCAndMemberRequest implements NetWorkRequest{

    private Request.Builder rqtBuilder;
    public CreateWCAndMemberRequest(String wcName, int permissionType, JSONArray data) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wcName", wcName);
            jsonObject.put("permissionType", permissionType);
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // TextUtils.isEmpty is true for both null and "", so in either case the user name is
            // sent as createName instead.
            if (TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
                jsonObject.put("createName", CacheUtil.getInstance().getUserName());
            } else {
                jsonObject.put("createName", CacheUtil.getInstance().getChineseName());
            }
            if (data != null) {
                jsonObject.put("data", data);
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            rqtBuilder = new Request.Builder().url(WCConfigUtil.getInst().getCreateWcAndAddMemberUrl()).post(body).tag(this.getClass().getSimpleName());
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
