/*
 * Builds a multipart form POST, by default to the feedback URL, from an ordered map of parameters:
 * string values become text fields, and file lists or arrays become file parts. The two shorter
 * constructors only fill in the URL and the file field name "file", then delegate to the full one.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.lanretia.https.callback.NetWorkRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MineFeedbackRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public MineFeedbackRequest(LinkedHashMap<String, Object> bodyParams) {
        this(bodyParams, ConfigUtil.getInst().getFeedBackUrl(), "file");
    }


    public MineFeedbackRequest(LinkedHashMap<String, Object> bodyParams, String url) {
        this(bodyParams, url, "file");
    }

    public MineFeedbackRequest(LinkedHashMap<String, Object>  bodyParams, String url, String fileKey) {
        // A null or empty fileKey falls back to "file", so every file part has a non-empty field
        // name.
        if (TextUtils.isEmpty(fileKey)) fileKey = "file";
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);

        // Entries are visited in the LinkedHashMap's insertion order, which sets the order of the
        // parts; values of any other type are skipped. For {"content":"hi","pics":[a.png,b.jpg]},
        // the body gets content=hi, then two fileKey parts named a.png and b.jpg.
        for (Map.Entry<String, Object> entry : bodyParams.entrySet()) {
            Object obj = entry.getValue();
            if (obj instanceof String) {
                multipartBody.addFormDataPart(entry.getKey(), (String) (entry.getValue()));
            } else if (obj instanceof ArrayList<?>) {
                for (int i = 0; i < ((ArrayList<?>) obj).size(); i++) {
                    // Each list element is cast to File, so a list holding anything else throws
                    // ClassCastException here.
                    File file = (File) ((ArrayList<?>) obj).get(i);
                    RequestBody filebody = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                    multipartBody.addFormDataPart(fileKey, file.getName(), filebody);
                }
            } else if (obj instanceof File[]) {
                for (int i = 0; i < ((File[]) obj).length; i++) {
                    File file = ((File[]) obj)[i];
                    RequestBody filebody = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                    multipartBody.addFormDataPart(fileKey, file.getName(), filebody);
                }
            }

        }
        // OkHttp refuses to build a multipart body with no parts, so a map with no string or file
        // values makes this throw.
        MultipartBody body = multipartBody.build();

        rqtBuilder = new Request.Builder()
                .tag(getClass().getSimpleName())
                .url(url)
                .post(body);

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
