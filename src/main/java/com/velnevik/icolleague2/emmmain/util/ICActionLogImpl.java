/*
 * Uploads an action log body to the configured action log URL and reports the result to an
 * optional callback. A request is sent only when the device has a network connection and the user
 * is logged in. Otherwise nothing is sent and the callback is never called.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.text.TextUtils;

import com.velnevik.icolleague2.actionlog.ICActionObserver;
import com.velnevik.icolleague2.actionlog.ICActionUploadCallback;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class ICActionLogImpl implements ICActionObserver {

    @Override
    public boolean uploadActionLog(String postBody, final ICActionUploadCallback icActionUploadCallback) {
        if (NetWorkUtil.isNetworkConnected(ICContext.getInstance().getAndroidContext())) {
            CacheUtil cacheUtil = CacheUtil.getInstance();
            if (cacheUtil.isLogin()) {
                // Cancels any request already in flight for the same URL, so a new upload replaces
                // a pending one instead of running alongside it.
                ICHttpClient.getInstance().cancelRequestByUrl(ConfigUtil.getInst().getActionLog());
                NetWork.getInstance().sendRequest(new ICActionLogRequest(postBody), new NetWorkCallback() {
                    @Override
                    public void success(String body, Response response, Object... params) {
                        if (icActionUploadCallback != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String code = jsonObject.getString("code");
                                // Success means the JSON body carries code 1000. Any other code, a
                                // missing code or an unparseable body all lead to fail.
                                if (TextUtils.equals(code, "1000")) {
                                    icActionUploadCallback.success();
                                } else {
                                    icActionUploadCallback.fail();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                icActionUploadCallback.fail();
                            }
                        }
                    }


                    @Override
                    public void fail(int code, String body, Object... params) {
                        // Network or server errors report fail with no detail; the code and body
                        // are dropped.
                        if (icActionUploadCallback != null) {
                            icActionUploadCallback.fail();
                        }
                    }
                });
            }
        }
        // Returns true whether or not a request was sent, so the result says nothing about the
        // upload itself.
        return true;
    }
}
