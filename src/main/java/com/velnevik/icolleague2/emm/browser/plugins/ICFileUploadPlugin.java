/*
 * Uploads local files named by a JavaScript call and returns the server's file id to the page.
 * execute reads the file list, url, xmas-session and an optional requestParam from the JSON param
 * and passes them to uploadFile. uploadFile shows a progress dialog, sends a
 * FileXmasUploadRequest, and handles the reply on the UI thread. Malformed params are swallowed
 * without any message, and execute returns true in every case.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.google.gson.Gson;
import com.velnevik.base.xmasnet.XmasBaseResponse;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.browserplugin.request.FileXmasUploadRequest;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ICFileUploadPlugin extends EMMJSPlugin {

    @Override
    public boolean execute(EMMJSMethod jsMethod) {
        String param = jsMethod.getParam();


        try {
            JSONObject jsonObj = new JSONObject(param);
            // file, url and xmas-session are required. If one is missing, getJSONArray or
            // getString throws, the catch below swallows it, and nothing is uploaded. requestParam
            // defaults to the empty string.
            JSONArray imgPathArray = jsonObj.getJSONArray("file");
            String uploadUrl = jsonObj.getString("url");
            String requestParam = "";
            if (jsonObj.has("requestParam")) {
                requestParam = jsonObj.getString("requestParam");
            }


            List<String> imgList = new ArrayList<String>();
            for (int i = 0; i < imgPathArray.length(); i++) {
                imgList.add(imgPathArray.getString(i));
            }
            uploadFile(uploadUrl, jsonObj.getString("xmas-session"), requestParam, imgList, jsMethod);
        } catch (Exception e) {

        }

        return true;
    }

    private void uploadFile(String url, String session, String requestParam, List<String> files, EMMJSMethod jsMethod) {
        // When offline, only a toast is shown and the page gets no answer.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            final EMMJSMethod method = jsMethod;
            FileXmasUploadRequest request = new FileXmasUploadRequest(url, files);
            // An empty or null session is never set on the request.
            if (!TextUtils.isEmpty(session)) {
                request.setSession(session);
            }
            request.setRequestParam(requestParam);
            NetWork.getInstance().sendXmasRequest(request, new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object[] args) {
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                try {
                                    XmasBaseResponse baseResponse = new Gson().fromJson(responseString, XmasBaseResponse.class);
                                    // Only code "1000" counts as success. The reply is then built
                                    // by string concatenation as {"id":"<fileid>"} and sent only
                                    // if the page registered a callback. Any other code shows an
                                    // upload-failed toast and leaves the page unanswered.
                                    if (TextUtils.equals(baseResponse.code, "1000")) {//成功
                                        if (method != null && method.getOncallback() != null) {
                                            String retObj = "{\"id\":\"" + baseResponse.fileid + "\"}";
                                            loadSuccess(method, retObj);
                                        }

                                    } else {
                                        Toast.makeText(mContext, R.string.base_toast_upload_fail, Toast.LENGTH_SHORT).show();// 上传失败
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int errorCode, final String errorMsg, Object[] args) {
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On network failure the dialog is closed and a toast is shown.
                                // The error code and message are not passed to the page.
                                DialogUtil.getInstance().cancelProgressDialog();
                                Toast.makeText(mContext, mContext.getString(R.string.base_label_download_fail), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();// 请检查网络
                }
            });
        }
    }
}
