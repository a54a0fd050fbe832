/*
 * Builds multipart upload POSTs through three constructors that share the same body-building loop
 * and differ only in extras. The first hands the body to ProgressHelper along with a UI progress
 * listener, the second posts the body as is, and the third also applies request headers. String
 * parameters become text fields. ArrayList parameters are lists of File, and each file is sent as
 * a part whose field name and filename are both the file's name. Other value types are dropped.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.net.listen.UIProgressListener;
import com.velnevik.icolleague2.utils.net.progress.ProgressHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 带进度监听的上传文件请求接口，该接口是请求在服务器上传文件时提供进度监听功能
 */
public class UploadFileProgressRequest implements NetWorkRequest {
    /**
     * Public, so callers can change the builder directly before calling getRequest. Each
     * getRequest call builds from whatever state the builder has at that moment.
     */
    public Request.Builder rqtBuilder;

    /**
     * 构造方法
     *
     * @param params        请求参数
     * @param requestUrl    请求地址
     * @param uiProgressListener 进度监听器
     */
    public UploadFileProgressRequest(LinkedHashMap<String, Object> params, String requestUrl, UIProgressListener uiProgressListener) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> listEntry : params.entrySet()) {
            Object value = listEntry.getValue();
            if (value instanceof String) {
                builder.addFormDataPart(listEntry.getKey(),
                        (String) listEntry.getValue());
            } else if (value instanceof ArrayList) {
                // Every list element must be a File, or the cast throws. A file part ignores the
                // entry's key, so two lists holding files with the same name produce two parts
                // with the same field name.
                for (int i = 0; i < ((ArrayList) value).size(); i++) {
                    File file = (File) ((ArrayList) value).get(i);
                    RequestBody requestFile = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                    builder.addFormDataPart(file.getName(), file.getName(), requestFile);
                }
            }
        }
        MultipartBody mbody = builder.build();
        // The fully built multipart body and the listener are passed to ProgressHelper, and
        // whatever it returns is posted in place of the plain body.
        rqtBuilder = new Request.Builder().tag(getClass().getSimpleName())
                .url(requestUrl)
                .post(ProgressHelper.addProgressRequestListener(mbody, uiProgressListener));
    }

    /**
     * 构造方法
     *
     * @param params     请求参数
     * @param requestUrl 请求地址
     */
    public UploadFileProgressRequest(LinkedHashMap<String, Object> params, String requestUrl) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                builder.addFormDataPart(entry.getKey(),
                        (String) entry.getValue());
            } else if (value instanceof ArrayList) {
                for (int i = 0; i < ((ArrayList) value).size(); i++) {
                    File file = (File) ((ArrayList) value).get(i);
                    RequestBody requestFile = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                    builder.addFormDataPart(file.getName(), file.getName(), requestFile);
                }
            }
        }
        MultipartBody mbody = builder.build();
        // Same body as the progress constructor, but it is posted directly with no listener
        // involved.
        rqtBuilder = new Request.Builder().tag(getClass().getSimpleName()).url(requestUrl).post(mbody);

    }

    /**
     * 构造的方法
     *
     * @param headers    请求头参数
     * @param params     请求参数
     * @param requestUrl 请求地址
     */
    public UploadFileProgressRequest(Map<String, String> headers, LinkedHashMap<String, Object> params, String requestUrl) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                builder.addFormDataPart(entry.getKey(),
                        (String) entry.getValue());
            } else if (value instanceof ArrayList) {
                for (int i = 0; i < ((ArrayList) value).size(); i++) {
                    File file = (File) ((ArrayList) value).get(i);
                    RequestBody requestFile = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                    builder.addFormDataPart(file.getName(), file.getName(), requestFile);
                }
            }
        }
        MultipartBody mbody = builder.build();
        rqtBuilder = new Request.Builder().tag(getClass().getSimpleName()).url(requestUrl).post(mbody);
        // If an exception occurs while applying headers, its stack trace is printed and the
        // request keeps the headers added so far; construction does not fail.
        try {
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    // Only empty values are skipped. Keys are not checked, and addHeader appends,
                    // so a name that already has a value gains another one.
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    addHeader(key, value);
                }
            }

        } catch (Exception e) {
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
