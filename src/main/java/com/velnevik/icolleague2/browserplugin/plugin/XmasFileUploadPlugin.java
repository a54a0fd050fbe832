/*
 * Uploads local files named by the page to a given url and returns the server's file id to the
 * page's callback. execute parses the parameters, optionally encrypts the biz field of
 * requestParam, and passes them to uploadFile. uploadFile checks connectivity, shows a progress
 * dialog and sends the request. The network callbacks move to the UI thread, close the dialog and
 * answer through the request kept in method, which links execute to the later response. mContext
 * is cast to Activity throughout, so the plugin needs an Activity context.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.browserplugin.request.FileXmasUploadRequest;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * x-mas文件上传插件
 */
public class XmasFileUploadPlugin extends EMMJSPlugin {

    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
        // Kept in a field because the reply is sent from the network callback; a new call replaces
        // a request still in flight.
        method = emmjsMethod;
        String param = method.getParam();
        try {
            JSONObject jsonObject = new JSONObject(param);
            // file, url and xmas-session are required. If any is missing, getJSONArray or
            // getString throws, the outer catch swallows it and no upload starts.
            JSONArray file = jsonObject.getJSONArray("file");
            String url = jsonObject.getString("url");
            String requestParam = "";
            Map<String, String> params = new HashMap<String, String>();
            List<String> filePath = new ArrayList<String>();
            for (int i = 0; i < file.length(); i++) {
                String abcParam = file.getString(i);
                filePath.add(abcParam);
            }
            String session = jsonObject.getString("xmas-session");
            if (jsonObject.has("requestParam")) {
                requestParam = jsonObject.getString("requestParam");
                try {
                    // With bizNeedEncrypt true, requestParam must be a JSON object holding a biz
                    // string. For example, an object with biz abc becomes the text xmas-json=
                    // followed by the same object, whose biz now holds the encrypted abc.
                    if (jsonObject.has("bizNeedEncrypt") && jsonObject.getBoolean("bizNeedEncrypt")) {
                        JSONObject reqParam = new JSONObject(requestParam);
                        String biz = reqParam.getString("biz");
                        biz = JQEncrypt.encrypt(biz);
                        reqParam.put("biz", biz);
                        requestParam = "xmas-json=" + reqParam.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            uploadFile(url, session, requestParam, filePath);
        } catch (Exception e) {

        }
        // Returns true even when parsing failed, so the page cannot tell from this value whether
        // an upload started.
        return true;
    }

    EMMJSMethod method;

    private void uploadFile(String url, String session, String requestParam, List<String> filePaths) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            FileXmasUploadRequest request = new FileXmasUploadRequest(url, filePaths);
            // An empty or null session is left off the request.
            if (!TextUtils.isEmpty(session)) {
                request.setSession(session);
            }
            request.setRequestParam(requestParam);
            NetWork.getInstance().sendXmasRequest(request, new NetWorkCallback() {
                @Override
                public void success(final String responseString, final Response response, Object... objects) {
                    // Dialog and toast work is posted with runOnUiThread, since both belong to the
                    // Activity held in mContext.
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                try {
                                    JSONObject obj = new JSONObject(responseString);
                                    // A response carrying both code and fileid counts as an upload
                                    // result. Code 1000 sends an object with id set to fileid to
                                    // the page; any other code only shows a failure toast, with no
                                    // callback. A response missing either key is passed to the
                                    // page unchanged.
                                    if (obj.has("code") && obj.has("fileid")) {
                                        if (TextUtils.equals(obj.getString("code"), "1000")) {
                                            if (method != null && method.getOncallback() != null) {
                                                loadSuccess(method, "{\"id\":\"" + obj.getString("fileid") + "\"}");
                                            }
                                        } else {
                                            Toast.makeText(mContext, R.string.base_toast_upload_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        loadSuccess(method, responseString);
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Cleared after every success response so a later response cannot
                                // answer the same request.
                                method = null;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int errType, final String errMsg, Object... objects) {
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // On failure the page gets no callback, and method stays set until
                                // the next execute replaces it.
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
                    // Without a connection nothing is sent and no dialog opens; only a toast
                    // appears and the page gets no reply.
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
