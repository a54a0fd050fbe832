/*
 * Sends OkHttp requests wrapped in JQNetWorkRequest and reports each outcome to an optional
 * JQNetWorkCallback, and for parsed requests and all failures also to the shared
 * JQNetWorkObserver, keyed by the request's class. Text requests go sendRequest → addHeader hook →
 * sendRequestWhitoutAddHeader, which enqueues the Call, registers it in JQHttpClient under its
 * URL, parses the body with Gson into a JQBaseResponse and runs the checkedSessionTimeOut,
 * progressData and progressHeader hooks before notifying. Stream requests go through
 * getInputStreamRequest, which hands the callback a live InputStream plus a file name instead of
 * parsed data. The hooks do nothing here; the protected constructor and instance field let a
 * subclass supply them.
 */
package com.velnevik.sdktools.net.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.velnevik.sdktools.log.JQLogUtil;
import com.velnevik.sdktools.net.JQNetWorkCallback;
import com.velnevik.sdktools.net.JQNetWorkObserver;
import com.velnevik.sdktools.net.JQNetWorkRequest;
import com.velnevik.sdktools.net.entity.JQBaseResponse;
import com.velnevik.sdktools.net.entity.JQErrorCode;
import com.velnevik.sdktools.util.JQInitSettingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求工具类
 */

public class JQNetUtil {

    /**
     * Protected, so a subclass can store itself here before getInstance is first called; otherwise
     * getInstance creates a plain JQNetUtil.
     */
    protected static JQNetUtil instance = null;

    protected JQNetUtil() {
    }

    public synchronized static JQNetUtil getInstance() {
        if (instance == null) {
            instance = new JQNetUtil();
        }
        return instance;
    }

    public void log(int level, String msg) {
        JQLogUtil.log(level, "JQNetUtil", msg);
    }

    /**
     * Hook run after a response is filled in and before any other hook or notification; returning
     * true ends handling with neither callback nor observer told. It returns false here, so
     * handling always continues.
     */
    public synchronized boolean checkedSessionTimeOut(final JQNetWorkRequest request, JQBaseResponse result, String url) {
        return false;
    }

    /**
     * 解析成实体
     *
     * @param classOfT
     * @param response
     * @param <T>
     * @return
     */
    public static <T extends JQBaseResponse> T parseData(Class<?> classOfT, String response) {
        JQBaseResponse entity = null;
        try {
            // A classOfT that is not a JQBaseResponse subtype fails this cast inside the try, and
            // like any Gson exception ends in a null return, so callers must handle null.
            entity = (JQBaseResponse) new Gson().fromJson(response, classOfT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Unchecked cast: a T narrower than the parsed class surfaces as a ClassCastException at
        // the caller, not here.
        return (T) entity;
    }

    /**
     * Used for every failure in this class that is not treated as a cancel, including a missing
     * request.
     */
    public static final int ERROR_CODE_FAIL = 400;//http fail

    public static final int SUCCESS_CODE_SUCCESS = 1000;//http success

    /**
     * Reported instead of ERROR_CODE_FAIL when a failed call's URL is no longer registered in
     * JQHttpClient.
     */
    public static final int REQUEST_CANCEL = 100;//请求是否取消


    public void progressHeader(Headers headers) {
    }

    public void addHeader(JQNetWorkRequest request) {
        //添加自定义的请求头
    }

    /**
     * 后台返回数据处理
     *
     * @param baseRequest
     * @param baseResponse
     */
    public void progressData(JQNetWorkRequest baseRequest, JQBaseResponse baseResponse) {
    }

    /**
     * 发送一个请求
     *
     * @param baseRequest
     */
    public void sendRequest(JQNetWorkRequest baseRequest) {
        sendRequest(baseRequest, null);
    }

    /**
     * 发送一个请求
     *
     * @param baseRequest
     * @param baseCallback
     */
    public void sendRequest(JQNetWorkRequest baseRequest, JQNetWorkCallback baseCallback, Object... paramsMap) {
        sendRequest(baseRequest, null, baseCallback, paramsMap);
    }

    /**
     * 发送请求
     *
     * @param baseRequest  请求实体
     * @param baseCallback 回调
     */
    public void sendRequest(JQNetWorkRequest baseRequest, Class<?> jqBaseResponseClass, JQNetWorkCallback baseCallback, Object... paramsMap) {
        // A null wrapper or inner request is reported as a failure at once, without calling
        // addHeader; with no wrapper to take a class from, the observer is keyed on
        // JQNetWorkRequest.class.
        if (baseRequest == null || baseRequest.getRequest() == null) {
            log(Log.DEBUG, "url == null request sendRequest baseRequest.getRequest() is null ");
            JQNetWorkObserver.getInstance().failNotifyObserver(baseRequest == null ? JQNetWorkRequest.class : baseRequest.getClass(), ERROR_CODE_FAIL, "");
            if (baseCallback != null) {
                baseCallback.fail(ERROR_CODE_FAIL, "");
            }
            return;
        }
        // The header hook runs before the Call is built, so anything it adds to the request is
        // sent.
        addHeader(baseRequest);
        sendRequestWhitoutAddHeader(baseRequest, jqBaseResponseClass, baseCallback, paramsMap);
    }

    /**
     * 发送一个请求
     * 不添加头
     *
     * @param baseRequest
     * @param baseCallback
     */
    public void sendRequestWhitoutAddHeader(final JQNetWorkRequest baseRequest, final Class<?> jqBaseResponseClass, final JQNetWorkCallback baseCallback, final Object... paramsMap) {
        // The check is repeated because this public method can be called directly, skipping
        // sendRequest.
        if (baseRequest == null || baseRequest.getRequest() == null) {
            JQNetWorkObserver.getInstance().failNotifyObserver(baseRequest == null ? JQNetWorkRequest.class : baseRequest.getClass(), ERROR_CODE_FAIL, "");
            if (baseCallback != null) {
                baseCallback.fail(ERROR_CODE_FAIL, "");
            }
            return;
        }

        Call call = JQHttpClient.getInstance().getClient().newCall(baseRequest.getRequest());
        // This URL registration is what onFailure later consults to tell a cancellation from an
        // error.
        JQHttpClient.getInstance().addOkHttpCall(baseRequest.getRequest().url().toString(), call);
        // OkHttp runs these callbacks on its background dispatcher thread, so every hook, callback
        // and observer below is called off the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = "";
                try {
                    // A cancelled call leaves the body unread and string empty, which then falls
                    // back to a blank response below.
                    if (!call.isCanceled()) {
                        string = response.body().string();
                    }
                    JQHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());
                } catch (IOException exception) {
                    // A throw from string() skips removeRequestByUrl above, so onFailure still
                    // finds the URL registered and reports ERROR_CODE_FAIL rather than
                    // REQUEST_CANCEL.
                    response.close();
                    onFailure(call, exception);
                    return;
                }
                JQBaseResponse baseResponse;
                if (jqBaseResponseClass == null) {
                    baseResponse = parseData(JQBaseResponse.class, string);
                } else {
                    baseResponse = parseData(jqBaseResponseClass, string);
                }
                // parseData gives null on any parse error, so a blank response is used; httpCode,
                // rawData and rawUrl are set either way, so receivers always get the status and
                // raw body.
                if (baseResponse == null) {
                    baseResponse = new JQBaseResponse();
                }
                baseResponse.httpCode = response.code();
                baseResponse.rawData = string;
                baseResponse.rawUrl = baseRequest.getRequest().url().toString();

                try {
                    response.body().close();
                } catch (Exception e) {

                }
                try {
                    JQHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());
                } catch (Exception e) {

                }

                // Called after the response is filled in and the body closed, so an override sees
                // the full result.
                if (checkedSessionTimeOut(baseRequest, baseResponse, baseRequest.getRequest().url().toString())) {
                    return;
                }

                // Order is data hook, header hook, callback, then observer; both receivers get the
                // same baseResponse and paramsMap.
                progressData(baseRequest, baseResponse);
                progressHeader(response.headers());
                if (baseCallback != null) {
                    baseCallback.success(baseResponse, paramsMap);
                }
                JQNetWorkObserver.getInstance().successNotifyObserver(baseRequest.getClass(), baseResponse, paramsMap);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    // A URL no longer registered is reported as REQUEST_CANCEL (100), otherwise
                    // ERROR_CODE_FAIL (400); the localized message comes from JQErrorCode either
                    // way.
                    boolean isReq = JQHttpClient.getInstance().hasRequestByUrl(baseRequest.getRequest().url().toString());
                    int errorCode = JQErrorCode.getErrorCode(e);
                    String msg = JQErrorCode.getMsg(JQInitSettingUtil.getInstance().getJQInitSettings().getmContext(), errorCode);
                    JQNetWorkObserver.getInstance().failNotifyObserver(baseRequest.getClass(), (!isReq ? REQUEST_CANCEL : ERROR_CODE_FAIL), msg);
                    if (baseCallback != null) {
                        baseCallback.fail((!isReq ? REQUEST_CANCEL : ERROR_CODE_FAIL), msg);
                    }
                    e.printStackTrace();
                    // Built only to log the path; if it throws, both receivers were already
                    // notified and the outer catch skips cancelRequestByUrl.
                    URL resposeURL = new URL(baseRequest.getRequest().url().toString());
                    log(Log.DEBUG, resposeURL.getPath()
                            + "\n" + e.getMessage());
                    JQHttpClient.getInstance().cancelRequestByUrl(baseRequest.getRequest().url().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取InputStream流
     *
     * @param baseRequest
     * @param baseCallback
     * @param paramsMap
     */
    public void getInputStreamRequest(JQNetWorkRequest baseRequest, JQNetWorkCallback baseCallback, Object... paramsMap) {
        // Runs the header hook, then the stream request with clientFlag false.
        addHeader(baseRequest);
        getInputStreamWithoutHeadRequest(baseRequest, baseCallback, paramsMap);
    }

    /**
     * 获取InputStream流
     *
     * @param baseRequest
     * @param baseCallback
     * @param paramsMap
     */
    public void getInputStreamWithoutHeadRequest(JQNetWorkRequest baseRequest, JQNetWorkCallback baseCallback, Object... paramsMap) {
        getInputStreamRequest(false, baseRequest, baseCallback, paramsMap);
    }

    /**
     * 获取InputStream流
     *
     * @param baseRequest
     * @param baseCallback
     * @param paramsMap
     */
    public void getInputStreamRequest(boolean clientFlag, final JQNetWorkRequest baseRequest, final JQNetWorkCallback baseCallback, final Object... paramsMap) {

        if (baseRequest == null || baseRequest.getRequest() == null) {
            log(Log.DEBUG , "url == null request sendSSORequest baseRequest.getRequest() is null ");

            JQNetWorkObserver.getInstance().failNotifyObserver(baseRequest == null ? JQNetWorkRequest.class : baseRequest.getClass(), ERROR_CODE_FAIL, "");
            if (baseCallback != null) {
                baseCallback.fail(ERROR_CODE_FAIL, "");
            }
            return;
        }
        // Forcing identity encoding before the Call is built keeps OkHttp from requesting gzip
        // itself, so the stream carries the raw bytes and contentLength is the server's length; it
        // is only added when not already identity.
        String encoding = baseRequest.getRequest().header("Accept-Encoding");
        if(!TextUtils.equals(encoding, "identity")){
            baseRequest.addHeader("Accept-Encoding", "identity");
        }
        Call call = JQHttpClient.getInstance().getClient(clientFlag).newCall(baseRequest.getRequest());
        JQHttpClient.getInstance().addOkHttpCall(baseRequest.getRequest().url().toString(),call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    int errorCode = JQErrorCode.getErrorCode(e);
                    String msg = JQErrorCode.getMsg(JQInitSettingUtil.getInstance().getJQInitSettings().getmContext(), errorCode);
                    // Stream failures are always reported as ERROR_CODE_FAIL; unlike
                    // sendRequestWhitoutAddHeader there is no cancel check.
                    JQNetWorkObserver.getInstance().failNotifyObserver(baseRequest.getClass(), (ERROR_CODE_FAIL), msg);
                    if (baseCallback != null) {
                        baseCallback.fail((ERROR_CODE_FAIL), msg);
                    }
                    e.printStackTrace();
                    URL resposeURL = new URL(baseRequest.getRequest().url().toString());
                    log(Log.DEBUG, resposeURL.getPath()
                            + "\n  http request fail :  =  " + e.getMessage());
                    JQHttpClient.getInstance().cancelRequestByUrl(baseRequest.getRequest().url().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();

                int httpCode = response.code();

                JQBaseResponse jqBaseResponse = new JQBaseResponse();

                String errorMsg = "";

                InputStream inputStream = null;

                // Stays 0 unless the response succeeded; a success with unknown length gives -1
                // from OkHttp.
                long contentLength = 0;

                if (body != null) {
                    //普通文件下载成功
                    if (response.isSuccessful()) {
                        contentLength = body.contentLength();

                        // The body is not closed on success: the stream reads from the live
                        // connection, so the callback receiving it must close it.
                        inputStream = body.byteStream();
                    }
                    //超链接 下载没找到文件
                    else if (httpCode == 404) {
                        // A 404 body is read as text, closed, and parsed like a normal response so
                        // the server's error fields reach the callback; the text becomes rawData.
                        errorMsg = response.body().string();
                        response.body().close();
                        JQBaseResponse entity = parseData(JQBaseResponse.class, errorMsg);
                        if (entity == null ) {
                            entity = new JQBaseResponse();
                        }
                        jqBaseResponse = entity;
                        URL resposeURL = new URL(baseRequest.getRequest().url().toString());
                        log(Log.DEBUG, resposeURL.getPath()
                                + "\n download httpCode = 404, response = " + errorMsg);
                    }
                    else {
                        // Any other status releases the connection at once; the callback gets
                        // httpCode with a null stream and empty rawData.
                        body.close();
                    }
                }
                jqBaseResponse.rawData = errorMsg;
                jqBaseResponse.inputStream = inputStream;
                jqBaseResponse.httpCode = httpCode;
                jqBaseResponse.length = contentLength;
                try {
                    JQHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());
                } catch (Exception e) {

                }

                if (checkedSessionTimeOut(baseRequest, jqBaseResponse, baseRequest.getRequest().url().toString())) {
                    return;
                }

                //文件名获取
                String fileName = getHeaderFileName(response);
                if (TextUtils.isEmpty(fileName) && baseRequest.getRequest().url().toString().lastIndexOf("/") > 1) {
                    fileName = baseRequest.getRequest().url().toString().substring(baseRequest.getRequest().url().toString().lastIndexOf("/") + 1);
                }
                // Only the callback receives stream results; the observer is not notified on
                // success.
                if (baseCallback != null) {
                    baseCallback.success(jqBaseResponse, paramsMap,fileName);
                }

            }
        });
    }

    /**
     * 返回头部文件名
     * @param response
     * @return
     */
    private static String getHeaderFileName(Response response){
        String dispositionHeader = response.header("Content-Disposition");
        if (!TextUtils.isEmpty( dispositionHeader ) ) {
            dispositionHeader.replace("attachment;filename=", "");
            dispositionHeader.replace("filename*=utf-8", "");
            // Example: attachment; filename="report.pdf" splits on "; " into attachment and
            // filename="report.pdf"; the second part loses filename= and its quotes, giving
            // report.pdf. A header with no "; " separator yields "".
            String[] strings = dispositionHeader.split("; ");
            if ( strings.length > 1) {
                String fileName = strings[1].replace("filename=", "");
                fileName = fileName.replace("\"", "");
                return fileName;
            }
        }
        return  "";
    }

}
