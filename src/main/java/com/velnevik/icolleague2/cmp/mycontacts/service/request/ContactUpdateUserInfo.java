/*
 * Builds a POST whose body is the given JSON object, sent as UTF-8 application/json. The cached
 * app type chooses between two update URLs. Like the form-based requests, it keeps a builder so
 * addHeader calls are applied before getRequest builds.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ContactUpdateUserInfo implements NetWorkRequest {

    private Request.Builder requestBuilder;

    public ContactUpdateUserInfo(JSONObject json) {
        String url = null;
        url = ConfigUtil.getInst().getUpdateUserInfoContact();
        String mATYPE = CacheUtil.getInstance().getAppData("ic_app_type");
        // An app type that is missing, empty or exactly "0" keeps the getUpdateUserInfoContact()
        // URL. Any other value, for example "1", switches to getUpdateUserContact().
        if (!TextUtils.isEmpty(mATYPE) && !TextUtils.equals(mATYPE, "0")) {
            url = ConfigUtil.getInst().getUpdateUserContact();
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The JSON is turned into text here, so changes made to the object after construction do
        // not reach this request, and a null json throws at this point.
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        requestBuilder = new Request.Builder()
                .tag(getClass().getSimpleName())
                .url(url)
                .post(requestBody);
    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String name, String agrs) {
        requestBuilder.addHeader(name, agrs);
    }
}
