/*
 * Uploads local files named by a web page. execute reads url, a file path array and optional
 * requestHeaders and requestParam objects from the JSON parameter, then uploadFile posts them
 * through UploadFileProgressRequest. Paths that do not exist are dropped, and the rest go under
 * the filename key, ahead of the other fields because the LinkedHashMap keeps insertion order. The
 * call stays in the method field until a callback fires, and only success passes the server's
 * response text back to the page.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ICFileUploadPlugin extends EMMJSPlugin {
    /**
     * Held until an upload callback runs, so it can receive the server response; every callback
     * then sets it to null.
     */
    private EMMJSMethod method;

    @Override
    public boolean execute(EMMJSMethod method) {
        this.method = method;
        String param = method.getParam();
        // A missing url or file field throws a JSONException that is swallowed here, so nothing is
        // uploaded and the page gets no callback.
        try {
            JSONObject json = new JSONObject(param);
            Map<String, String> requestHeaders = new HashMap<String, String>();
            LinkedHashMap<String, Object> requestParam = new LinkedHashMap<String, Object>();
            List<File> fileList = new ArrayList<File>();
            JSONArray fileJSONArray = json.getJSONArray("file");
            String url = json.getString("url");
            // Each path is kept only if the file currently exists; for example, an array of three
            // paths with one missing uploads two files.
            for (int j = 0; j < fileJSONArray.length(); j++) {
                File file = new File(fileJSONArray.getString(j));
                if (file.exists()) {
                    fileList.add(file);
                }
            }
            // The list is added even when empty, so a request with no existing files is still
            // sent.
            requestParam.put("filename", fileList);

            if (json.has("requestHeaders")) {
                JSONObject requestHeadersJson = json.getJSONObject("requestHeaders");
                if (requestHeadersJson != null) {
                    Iterator<?> keys = requestHeadersJson.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String value = requestHeadersJson.getString(key);
                        requestHeaders.put(key, value);
                    }
                }
            }
            // A requestParam key named filename would replace the file list under that same key.
            if (json.has("requestParam")) {
                JSONObject requestParamJSONObject = json.getJSONObject("requestParam");
                if (requestParamJSONObject != null) {
                    Iterator<?> keys = requestParamJSONObject.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String value = requestParamJSONObject.getString(key);
                        requestParam.put(key, value);
                    }
                }
            }
            uploadFile(url, requestHeaders, requestParam);
        } catch (Exception e) {

        }
        return true;
    }

    private void uploadFile(String url, Map<String, String> headers, LinkedHashMap<String, Object> requestParam) {
        // Without a network, only a toast is shown and no request is made.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            NetWork.getInstance().sendRequest(new UploadFileProgressRequest(headers, requestParam, url), new NetWorkCallback() {

                @Override
                public void success(final String responseString, Response response, Object... objects) {
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // Only a call that has an oncallback receives the response, but
                                // the field is cleared either way.
                                if (method != null && method.getOncallback() != null) {
                                    loadSuccess(method, responseString);
                                }
                                method = null;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int i, String s, Object... objects) {
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // On failure the user sees a toast, and the page receives no
                                // callback.
                                Toast.makeText(mContext, R.string.base_toast_upload_fail, Toast.LENGTH_SHORT).show();
                                method = null;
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
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

}
