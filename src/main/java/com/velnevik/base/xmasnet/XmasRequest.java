/*
 * Builds an OkHttp request builder from the URL, session, headers and body data that the base
 * request holds. The body comes either from the raw requestParam string or from the mapEntities
 * map. Both build methods fill one shared cached builder. Whichever runs first sets the result,
 * and later calls of either one return that same builder until a failure resets it to null. The
 * first method also sends WebView cookies and picks a MIME type per file. The second skips cookies
 * and requestParam and types every file as octet-stream.
 */
package com.velnevik.base.xmasnet;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * XMAS请求
 */
public class XmasRequest extends BaseRequest {
    /**
     * Built lazily and shared by both build methods. A non-null value skips all further building,
     * and an exception during building sets it back to null so the next call starts over.
     */
    private Request.Builder okHttpRequestBuilder;

    public XmasRequest(String requestUrl, String requestParam) {
        super(requestUrl,requestParam);
    }

    /**
     * Builds the request from the URL, session, WebView cookies, custom headers and a body taken
     * from requestParam or the entity map. Any exception is swallowed and null is returned.
     */
    public Request.Builder getOkHttpRequestBuilder() {
        try{
            if(okHttpRequestBuilder == null) {
                okHttpRequestBuilder = new Request.Builder();

                if(TextUtils.isEmpty(requestUrl)) {
                    return null;
                }
                okHttpRequestBuilder.url(requestUrl);
                // This runs before the mapHeaders loop below copies the custom headers into the
                // builder.
                if(!TextUtils.isEmpty(session)) {
                    addCustomsHeader("xmas-session", session);
                }

                //WebView的Cookie
                CookieManager cookieManager = CookieManager.getInstance();
                // These are the cookies the Android WebView holds for this exact URL; if there are
                // none (null or empty), no Cookie header is added.
                String webViewCookie = cookieManager.getCookie(requestUrl);
                if(!TextUtils.isEmpty(webViewCookie)) {
                    okHttpRequestBuilder.addHeader("Cookie",webViewCookie);
                }

                //自定义header
                if(mapHeaders != null) {
                    for(Map.Entry<String, String> entry : mapHeaders.entrySet()) {
                        // addHeader appends rather than replaces, so a header name already added,
                        // such as Cookie, is sent a second time instead of being overwritten.
                        okHttpRequestBuilder.addHeader(entry.getKey(),entry.getValue());
                    }
                }

                //Body
                if (!TextUtils.isEmpty(requestParam)) {
                    Object obj = mapEntities == null ? null : mapEntities.get("upload-filenames");
                    if(obj instanceof File[]) {
                        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
                        multiBuilder.setType(MultipartBody.FORM);
                        for(File file : (File[])obj) {
                            RequestBody fileBody = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                            multiBuilder.addFormDataPart("upload-filenames", file.getName(), fileBody);
                        }
                        if (requestParam.startsWith("xmas-json=")) {
                            // The number 10 is the length of "xmas-json=", so the text after the
                            // last occurrence of it becomes the part value; for example
                            // "xmas-json={"a":1}" yields {"a":1}.
                            multiBuilder.addFormDataPart("xmas-json", requestParam.substring(requestParam.lastIndexOf("xmas-json=")+10));
                        }
                        okHttpRequestBuilder.post(multiBuilder.build());
                    }else{
                        // Without files, requestParam is sent verbatim as the url-encoded form
                        // body, so it must already be in key=value form.
                        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), requestParam);
                        okHttpRequestBuilder.post(body);
                    }
                } else {
                    // With no requestParam, getCustomsEntities runs first and then mapEntities is
                    // read. If the map is null, no body is set and the builder keeps OkHttp's
                    // default GET.
                    getCustomsEntities();
                    if(mapEntities != null) {
                        // A single String entry becomes a url-encoded form; anything else is
                        // sent as multipart.
                        if(mapEntities.size() == 1 && mapEntities.values().iterator().next() instanceof String) {
                            FormBody.Builder builderBody = new FormBody.Builder();
                            for(Map.Entry<String, Object> entry : mapEntities.entrySet()) {
                                builderBody.add(entry.getKey(),(String) entry.getValue());
                            }
                            okHttpRequestBuilder.post(builderBody.build());
                        } else {
                            // Only String and File[] values are sent; other types are skipped. An
                            // empty map makes build() throw, which is swallowed and null is
                            // returned.
                            MultipartBody.Builder multiBodyBuilder = new MultipartBody.Builder();
                            multiBodyBuilder.setType(MultipartBody.FORM);
                            for(Map.Entry<String, Object> entry : mapEntities.entrySet()) {
                                Object obj = entry.getValue();
                                if(obj instanceof String) {
                                    String strContentValue = (String) entry.getValue();
                                    multiBodyBuilder.addFormDataPart(entry.getKey(), strContentValue);
                                }else if(obj instanceof File[]) {
                                    String strContentKey = entry.getKey();
                                    for(File file : (File[])obj) {
                                        RequestBody fileBody = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                                        multiBodyBuilder.addFormDataPart(strContentKey,file.getName(),fileBody);
                                    }
                                }
                            }
                            okHttpRequestBuilder.post(multiBodyBuilder.build());
                        }
                    }
                }

                // Tags the request with the runtime class's simple name, so a subclass gets its
                // own tag, and calls can be matched by that tag later.
                okHttpRequestBuilder.tag(getClass().getSimpleName());
            }
        }catch (Exception e)
        {
            // Discards the partly built builder, so null is returned and a later call rebuilds it
            // from scratch.
            okHttpRequestBuilder = null;
        }
        return okHttpRequestBuilder;
    }

    /**
     * Variant that ignores requestParam and WebView cookies and does not call getCustomsEntities.
     * Its body comes only from mapEntities as it stands.
     */
    public Request.Builder getOkHttpRequestBuilderByXmas() {
        try{
            if(okHttpRequestBuilder == null) {
                okHttpRequestBuilder = new Request.Builder();

                if(TextUtils.isEmpty(requestUrl)) {
                    return null;
                }
                okHttpRequestBuilder.url(requestUrl);
                if(!TextUtils.isEmpty(session)) {
                    addCustomsHeader("xmas-session", session);
                }

                //自定义header
                if(mapHeaders != null) {
                    for(Map.Entry<String, String> entry : mapHeaders.entrySet()) {
                        okHttpRequestBuilder.addHeader(entry.getKey(),entry.getValue());
                    }
                }

                //Body
                if(mapEntities != null) {
                    // Makes the same choice as the first method: a single String entry gives a
                    // url-encoded form, anything else gives multipart. A null map leaves a GET
                    // with no body.
                    if(mapEntities.size() == 1 && mapEntities.values().iterator().next() instanceof String) {
                        FormBody.Builder builderBody = new FormBody.Builder();
                        for(Map.Entry<String, Object> entry : mapEntities.entrySet()) {
                            builderBody.add(entry.getKey(),(String)entry.getValue());
                        }
                        okHttpRequestBuilder.post(builderBody.build());
                    } else {
                        MultipartBody.Builder multiBodyBuilder = new MultipartBody.Builder();
                        multiBodyBuilder.setType(MultipartBody.FORM);
                        for(Map.Entry<String, Object> entry : mapEntities.entrySet()) {
                            Object obj = entry.getValue();
                            if(obj instanceof String) {
                                String strContentValue = (String) entry.getValue();
                                multiBodyBuilder.addFormDataPart(entry.getKey(), strContentValue);
                            }else if(obj instanceof File[])
                            {
                                String strContentKey = entry.getKey();
                                for(File file : (File[])obj) {
                                    // Every file is sent as application/octet-stream here, not
                                    // with the per-file MIME lookup used in
                                    // getOkHttpRequestBuilder.
                                    String contentType = "application/octet-stream";
                                    RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), file);
                                    multiBodyBuilder.addFormDataPart(strContentKey,file.getName(),fileBody);
                                }
                            }
                        }
                        // An empty mapEntities reaches this point, and build() throws for a
                        // multipart with no parts, so the method returns null.
                        okHttpRequestBuilder.post(multiBodyBuilder.build());
                    }
                }

                okHttpRequestBuilder.tag(getClass().getSimpleName());
            }
        }catch (Exception e)
        {
            okHttpRequestBuilder = null;
        }
        return okHttpRequestBuilder;
    }
}
