/*
 * Handles a JavaScript file-upload call. execute reads a file path array, a url, and optional
 * requestHeaders and requestParam JSON strings. It checks each path against EMMFileWhiteUtil and
 * sends the allowed files with EMMHttpsUtil. The upload's result comes back through loadError or
 * loadSuccess, and any refused path ends the call with an error before the upload starts.
 */
package com.lanretia.browser.plugin;

import android.text.TextUtils;

import com.lanretia.base.util.EMMFileWhiteUtil;
import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.UploadCallback;
import com.lanretia.log.DebugLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 〈一句话功能简述〉 文件上传〈功能详细描述〉
 */
public class FileUploadPlugin extends EMMJSPlugin {

    /**
     * 通过文件绝对路径获取文件名称
     *
     * @param newPath 文件绝对路径
     * @return 文件名称，路径中没有"/"时返回null
     */
    private String getFileName(String newPath) {
        // For example, /a/b/c.jpg gives c.jpg, and a path ending in "/" gives an empty string.
        int index = newPath.lastIndexOf("/");
        if (index != -1) {
            return newPath.substring(index + 1, newPath.length());
        }
        return null;
    }

    /**
     * 执行Js 传过来的方法
     * {"file":["/storage/emulated/0/tencent/MicroMsg/WeiXin/wx_camera_1497339237694.jpg","/storage/emulated/0/tencent/MicroMsg/WeiXin/wx_camera_1497339237694.jpg"],
     * "requestHeaders":"{\"Host\":\"upload.example:88\",\"Content-Type\":\"multipart/form-data\"}",
     * "url":"http://upload.example:88/emmp/app/1.0.0/download-app/EMM_TEST_APP/1"}
     *
     * @param method 封装JS 方法
     * @return 总是返回true
     */
    @Override
    public boolean execute(final EMMJSMethod method) {
        String param = method.getParam();
        try {
            JSONObject json = new JSONObject(param);
            JSONArray jsonArray = json.getJSONArray("file");
            String url = json.getString("url");
            // optString returns an empty string when the key is absent, so the parsing below is
            // skipped and both maps stay empty.
            String requestHeaders = json.optString("requestHeaders");
            String requestParam = json.optString("requestParam");
            Map<String, String> headers = new HashMap<>();
            Map<String, String> params = new HashMap<>();
            // A Gson syntax error is only printed. If the headers fail to parse, params is never
            // reached and both maps stay empty; if only the params fail, the parsed headers are
            // kept.
            try {
                if (!TextUtils.isEmpty(requestHeaders)) {
                    headers = new Gson().fromJson(requestHeaders, new TypeToken<Map<String, String>>() {}.getType());
                }

                if (!TextUtils.isEmpty(requestParam)) {
                    params = new Gson().fromJson(requestParam, new TypeToken<Map<String, String>>() {}.getType());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            // Files are keyed by base name, so two paths ending in the same name leave only the
            // later one.
            Map<String, File> files = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {//遍历JSONArray
                String str = jsonArray.getString(i);
                if (EMMFileWhiteUtil.getInstance(mContext).isAllowUpload(str)) {
                    files.put(getFileName(str), new File(str));
                } else {
                    // The first refused path stops the whole call, so files allowed before it are
                    // not uploaded either.
                    loadError(method, "path do not allow to upload");
                    return true;
                }
            }

            // onStart and onLoading do nothing, so the page gets no progress updates.
            EMMHttpsUtil.uploadFile(mContext, url, headers, params, files, new UploadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current) {

                }

                @Override
                public void onError(int statusCode) {
                    loadError(method, String.valueOf(statusCode));
                }

                @Override
                public void onSuccess(final String responseString) {
                    // The raw response becomes the msg value, and loadSuccess then quotes the
                    // whole text as one string.
                    loadSuccess(method, "{\"msg\":" + responseString + "}");
                }
            });

        } catch (Exception e) {
            // A missing file array or url, or malformed JSON, lands here and is only logged, so
            // the page receives no callback.
            DebugLogger.log("FileUploadPlugin", "fileUpload", e);
        }

        return true;
    }

}
