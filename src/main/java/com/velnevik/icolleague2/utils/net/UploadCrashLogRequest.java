/*
 * Builds a multipart POST that carries crash log files together with fixed metadata about the app,
 * device and current user. Two shorter constructors fill in defaults, the configured log-upload
 * URL and/or the field name "file", and then delegate to the three-argument constructor. Metadata
 * fields are written first, followed by the caller's parameters in LinkedHashMap insertion order.
 * Construction reads the ICContext, CacheUtil and PackageUtils helpers.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.R;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadCrashLogRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public UploadCrashLogRequest(LinkedHashMap<String, Object> params) {
        // Uses both defaults: the upload URL from ConfigUtil and the file field name "file".
        this(params, ConfigUtil.getInst().getUploadLogUrl(), "file");
    }

    public UploadCrashLogRequest(LinkedHashMap<String, Object> params, String crashLogUrl) {
        this(params, crashLogUrl, "file");
    }

    public UploadCrashLogRequest(LinkedHashMap<String, Object> params, String uploadLogUrl, String key) {
        // A null or empty key falls back to "file", so passing "" behaves the same as the
        // two-argument constructor.
        if (TextUtils.isEmpty(key)) {
            key = "file";
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("appName", ICContext.getInstance().getAndroidContext().getString(R.string.app_name));
        builder.addFormDataPart("appCode", ICContext.getInstance().getAndroidContext().getPackageName());
        builder.addFormDataPart("appVersion", PackageUtils.getVersionName(ICContext.getInstance().getAndroidContext()));
        builder.addFormDataPart("userCode", CacheUtil.getInstance().getUserName());
        // These literals are the same on every upload, whatever the caller passes in params.
        builder.addFormDataPart("logType", "1");
        builder.addFormDataPart("description", "crash_log");
        builder.addFormDataPart("deviceModel", Build.MODEL);
        builder.addFormDataPart("osVersion", Build.VERSION.RELEASE);
        builder.addFormDataPart("osName", "android");
        // A String becomes a text field under its own key. An ArrayList or a File[] becomes file
        // parts that all share the one field name key. Any other value type is dropped.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() instanceof String) {
                builder.addFormDataPart(entry.getKey(),
                        (String) entry.getValue());
            } else if (entry.getValue() instanceof ArrayList) {
                for (int i = 0; i < ((ArrayList) entry.getValue()).size(); i++) {
                    File file = (File) ((ArrayList) entry.getValue()).get(i);
                    RequestBody requestFile = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                    // With key "file" and two logs a.txt and b.txt, the body gets two parts, both
                    // named "file", with filenames a.txt and b.txt.
                    builder.addFormDataPart(key, file.getName(), requestFile);
                }
            } else if (entry.getValue() instanceof File[]) {
                for (int i = 0; i < ((File[]) entry.getValue()).length; i++) {
                    File file = ((File[]) entry.getValue())[i];
                    RequestBody requestFile = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                    builder.addFormDataPart(key, file.getName(), requestFile);
                }
            }
        }
        MultipartBody mbody = builder.build();
        // The tag is the class's simple name, so OkHttp callers can match or cancel this request
        // by it.
        rqtBuilder = new Request.Builder().tag(getClass().getSimpleName()).url(uploadLogUrl).post(mbody);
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
