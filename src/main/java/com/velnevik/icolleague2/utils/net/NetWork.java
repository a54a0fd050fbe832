/*
 * Sends OkHttp requests asynchronously through the shared client from ICHttpClient and reports
 * each outcome to an optional NetWorkCallback and to the NetWorkObserver listeners registered for
 * the request's class. Plain requests get session and token headers from CacheUtil and pass
 * through sendRequest2, where replies are checked for session-timeout codes that trigger a local
 * broadcast. Separate paths handle SSO login, downloads that hand the raw body stream to the
 * callback, and gateway requests built from XmasRequest with optional decryption. Most calls are
 * registered by URL with ICHttpClient before they are enqueued, and are removed or cancelled there
 * when they finish.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.lanretia.https.callback.NetWorkCallback;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class NetWork {

    /**
     * Server result codes, read from the JSON "code" field of a reply and compared as strings, so
     * the value 1011 matches the text "1011".
     */
    public static final int ERROR_CODE_PARAM_ERROR = 1001;
    public static final int ERROR_CODE_IC_SESSION_NOT_FOUND = 1011;
    public static final int ERROR_CODE_ACCOUNT_PWD_ERROR = 1010;
    public static final int ERROR_CODE_SESSION_NOT_FOUND = 4003;
    public static final int ERROR_CODE_DATA_NOT_FOUND = 1006;
    public static final int ERROR_CODE_NEWDATA_NOT_FOUND = 1007;
    public static final int ERROR_CODE_NUKNOWN_ERROR = 1005;
    public static final int ERROR_CODE_WC_NOT_MATCH = 6030;
    public static final int ERROR_CODE_WC_MSG_NOT_EXIST = 6026;
    public static final int ERROR_CODE_WC_HAS_VERIFY = 6027;
    public static final int ERROR_CODE_XMAS_TIMEOUT = 7001;//先圈网关的超时错误码
    public static final int ERROR_CODE_ACCOUNT_ERROR = 7002;
    public static final int ERROR_CODE_CREATE_VERIFI_CODE_ERROR = 1100;
    public static final int ERROR_CODE_VALIDATION_ERROR = 1101;
    public static final int SUCCESS_CODE_SUCCESS = 1000;

    /**
     * Passed to every fail callback raised on the client side, and also compared against the HTTP
     * status in the download paths, where a 404 body is read as text.
     */
    public static final int ERROR_CODE_FAIL = 404;


    /**
     * Both this field and the constructor are protected, so a subclass can supply the hooks
     * progressData, checkedSessionTimeOut and checkedXmasSessionTimeOut; getInstance creates a
     * plain NetWork only when nothing has been assigned yet.
     */
    protected static NetWork instance;

    public static synchronized NetWork getInstance(){
        if(instance == null){
            instance = new NetWork();
        }

        return instance;
    }

    protected NetWork(){

    }

    /**
     * The null argument resolves to the overload that takes a NetWorkCallback, so the request is
     * sent with no callback and no extra arguments, and only observers hear the result.
     */
    public void sendRequest(NetWorkRequest request) {
        sendRequest(request, null);
    }

    /**
     * Works like the overload below, except that when isRequestXmas is true the auth_token session
     * header is left out; the access token is added under both header names either way.
     */
    public void sendRequest(NetWorkRequest request, boolean isRequestXmas, NetWorkCallback callback, Object ...args){
        // A missing request or a missing built OkHttp request fails at once with ERROR_CODE_FAIL
        // and an empty message; when request itself is null, the observers of NetWorkRequest.class
        // are the ones notified.
        if(request == null || request.getRequest() == null){
            NetWorkObserver.getInstance().failNotifyObserver(request == null ? NetWorkRequest.class : request.getClass(), ERROR_CODE_FAIL,  "");
            if(callback != null){
                callback.fail(ERROR_CODE_FAIL, "");
            }
            return;
        }
        if(!isRequestXmas){
            if(!TextUtils.isEmpty(CacheUtil.getInstance().getSession()))
                request.addHeader("auth_token", CacheUtil.getInstance().getSession());

        }
        if(!TextUtils.isEmpty(CacheUtil.getInstance().getToken())){
            // The same token is sent under both the hyphen and the underscore header name.
            request.addHeader("access-token", CacheUtil.getInstance().getToken());
            request.addHeader("access_token", CacheUtil.getInstance().getToken());
        }

        sendRequest2(request, callback, args);
    }

        /**
     * 网络异步请求
     * @param request
     * @param callback
     * @param args
     */
        public void sendRequest(NetWorkRequest request, final NetWorkCallback callback, final Object ...args){
            // An empty session or token is skipped, so an unauthenticated request goes out with
            // neither header.
            if(request == null || request.getRequest() == null){
                NetWorkObserver.getInstance().failNotifyObserver(request == null ? NetWorkRequest.class : request.getClass(), ERROR_CODE_FAIL, "");
                if(callback != null){
                    callback.fail(ERROR_CODE_FAIL, "");
                }
                return;
            }
            if(!TextUtils.isEmpty(CacheUtil.getInstance().getSession()))
                request.addHeader("auth_token", CacheUtil.getInstance().getSession());

            if(!TextUtils.isEmpty(CacheUtil.getInstance().getToken())){
                request.addHeader("access-token", CacheUtil.getInstance().getToken());
                request.addHeader("access_token", CacheUtil.getInstance().getToken());
            }

            sendRequest2(request, callback, args);
        }

        /**
         * Sends a prepared request without adding any headers; sendRequest and sendRequestIC add
         * theirs before calling it.
         */
        public void sendRequest2(final NetWorkRequest baseRequest, final NetWorkCallback baseCallback, final Object ...args){
            if(baseRequest == null || baseRequest.getRequest() == null){
                NetWorkObserver.getInstance().failNotifyObserver(baseRequest == null ? NetWorkRequest.class : baseRequest.getClass(), ERROR_CODE_FAIL, "");
                if(baseCallback != null){
                    baseCallback.fail(ERROR_CODE_FAIL, "");
                }
                return;
            }

            Call call = ICHttpClient.getInstance().getClient().newCall(baseRequest.getRequest());
            // The call is registered before it is enqueued so it can be found by its URL while in
            // flight; onFailure cancels that entry and onResponse removes it.
            ICHttpClient.getInstance().addOkHttpCall(baseRequest.getRequest().url().toString(), call);
            call.enqueue(new Callback() {


                @Override
                public void onFailure(Call call, IOException e) {
                    // Observers hear the failure before the callback does. The whole block is
                    // wrapped so that an exception from a listener or from the logging step is
                    // printed instead of leaving OkHttp's callback thread.
                    try {
                        NetWorkObserver.getInstance().failNotifyObserver(baseRequest.getClass(), ERROR_CODE_FAIL, e.getMessage());
                        if(baseCallback != null){
                            baseCallback.fail(ERROR_CODE_FAIL, e.getMessage());
                        }
                        e.printStackTrace();
                        // The session and the token appear in the log only after passing through
                        // JQEncrypt.encrypt.
                        LogUtil.getInstance().infoLog("ICUtils : NetWork" + " userName=" + CacheUtil.getInstance().getUserName() + "  ;\nauto_tokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getSession())
                                + "  ;\ntokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getToken())
                                + "  ;\nurl = " + baseRequest.getRequest().url().toString()
                                + "   ;\nhttp request fail :  =  " + e.getMessage());
                        // 移除当前http请求
                        ICHttpClient.getInstance().cancelRequestByUrl(baseRequest.getRequest().url().toString());
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseString = "";
                    try {
                        // If the call was cancelled in the meantime, responseString stays empty,
                        // and that empty string still flows to progressData, the callback and the
                        // observers.
                        if(!call.isCanceled()){
                            responseString = response.body().string();
                        }
                        // 移除当前http请求
                        ICHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());
                    } catch (IOException e) {
                        // A failure while reading the body is routed through onFailure, so callers
                        // see it exactly like a network failure with ERROR_CODE_FAIL.
                        response.close();
                        onFailure(call, e);
                        return;
                    }

                    // progressData does nothing in this class; it runs before any listener sees
                    // the reply, so an override can act on the raw string first.
                    progressData(baseRequest, responseString);


                    // The callback and the observers receive the reply before the timeout checks,
                    // so they also see replies that go on to trigger a logout broadcast.
                    if(baseCallback != null){
                        baseCallback.success(responseString, response, args);
                    }
                    NetWorkObserver.getInstance().successNotifyObserver(baseRequest.getClass(), responseString, response, args);
                    // A detected timeout returns early, which skips both the SSO session capture
                    // and the body close below.
                    if(checkedICSessionTimeOut(responseString, baseRequest.getRequest().url().toString())){
                        return;
                    }
                    if (checkedSessionTimeOut(responseString, baseRequest.getRequest().url().toString())){
                        return;
                    }
                    try {
                        // For a request tagged GetSsoRequst, the new session is taken from the
                        // auth_token response header; any exception thrown here is swallowed.
                        if(response.request().tag().equals("GetSsoRequst")){
                            String sessioncId = response.headers().get("auth_token");
                            CacheUtil.getInstance().setSession(sessioncId);
                        }
                        response.body().close();
                    }catch (Exception e){
                    }
                }
            });

        }

    /**
     * 判断网络请求的结果是否是职聊会话超时的情源
     * @param response 网络请求结果
     * @param url
     * @return
     */
    public boolean checkedICSessionTimeOut(String response, String url){
        // The reply must be a JSON object with a "code" field; anything else, including an empty
        // string, throws inside the try and the method returns false. For {"code":"1011"} the type
        // stays SESSION_TIMEOUNT and the result is true. For {"code":1010}, getString gives
        // "1010", the type becomes PWD_CHANGE and the result is true. Any other code returns false
        // and sends no broadcast.
        boolean isTimeOut = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.has("code")){
                // The type starts at SESSION_TIMEOUNT so it always holds a value, but it is used
                // only when one of the two codes matched.
                LogoutType type = LogoutType.SESSION_TIMEOUNT;
                if(TextUtils.equals(jsonObject.getString("code"), ERROR_CODE_IC_SESSION_NOT_FOUND+"")){
                    type = LogoutType.SESSION_TIMEOUNT;
                    isTimeOut = true;
                }else if(TextUtils.equals(jsonObject.getString("code"), ERROR_CODE_ACCOUNT_PWD_ERROR+"")){
                    type = LogoutType.PWD_CHANGE;
                    isTimeOut = true;
                }
                if(isTimeOut){
                    LogUtil.getInstance().infoLog("ICUtils : " + " userName=" + CacheUtil.getInstance().getUserName() + "  ;\nauto_tokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getSession())
                            + "  ;\ntokenEncrypt = " + JQEncrypt.encrypt(CacheUtil.getInstance().getToken())
                            + "  ;\nurl = " + url + "  ;\nresponseString = " + response);
                    Intent intent = new Intent();
                    // The broadcast goes through LocalBroadcastManager, so only receivers inside
                    // this app see it, with the logout reason in the "type" extra.
                    intent.setAction(Constants.getSessionTimeOutReceiverAction(ICContext.getInstance().getAndroidContext()));
                    intent.putExtra("type", type);
                    LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                }
            }

        }catch (Exception e){

        }
        return isTimeOut;
    }

    /**
     * No-op hook that sendRequest2 calls with every reply before any listener runs.
     */
    public void progressData(NetWorkRequest baseRequest, String responseString) {
    }

    /**
     * Adds only the access token headers and never auth_token, then sends through sendRequest2,
     * which does the null check.
     */
    public void sendRequestIC(NetWorkRequest request, final NetWorkCallback callback, final Object ...args){
        if(!TextUtils.isEmpty(CacheUtil.getInstance().getToken())){
            request.addHeader("access-token", CacheUtil.getInstance().getToken());
            request.addHeader("access_token", CacheUtil.getInstance().getToken());
        }
        sendRequest2(request, callback, args);
    }


    /**
     * Always returns false here, so sendRequest2 stops early only on the IC codes unless an
     * override returns true.
     */
    public boolean checkedSessionTimeOut(String mResponseString, String url) {
        return false;
    }

    /**
     * 判断先圈是否超时
     * @param mResponseString
     * @param url
     * @return
     */
    public boolean checkedXmasSessionTimeOut(String mResponseString, String url) {
        // Always returns false here; sendXmasRequest calls it as its last step and ignores the
        // result.
        return false;
    }


    /**
     * sso 登录
     * @param baseRequest
     * @param baseCallback
     */
    public void sendSSORequest(final NetWorkRequest baseRequest, final SsoCallback baseCallback){
        // Failures on this path reach the SsoCallback without a code or message, and network
        // failures are not reported to observers.
        if(baseRequest == null || baseRequest.getRequest() == null){
            LogUtil.getInstance().errorLog("request sendSSORequest baseRequest.getRequest() is null ");
            NetWorkObserver.getInstance().failNotifyObserver(baseRequest == null ? NetWorkRequest.class : baseRequest.getClass(), ERROR_CODE_FAIL, "");
            if(baseCallback != null){
                baseCallback.fail();
            }
            return;
        }

        Call call = ICHttpClient.getInstance().getClient().newCall(baseRequest.getRequest());
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 移除当前http请求
                ICHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());

                if(baseCallback != null){
                    baseCallback.fail();
                }
                e.printStackTrace();

            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // responseString stays null only when reading throws, and in that case the method
                // calls fail and returns.
                String responseString = null;
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    if(baseCallback != null){
                        baseCallback.fail();
                    }
                    return;
                }

                try {
                    if(response.request().tag().equals("GetSsoRequst")){
                        Headers headers = response.headers();
                        String headerValue = "";
                        // Walks every header instead of doing a single lookup, so if auth_token
                        // appears more than once, the session ends up holding the last value.
                        for (int i=0,l=headers.size();i<l;i++){
                            String name = headers.name(i);
                            if (name.equals("auth_token")){
                                headerValue = headers.value(i);
                                CacheUtil.getInstance().setSession(headerValue);
                            }
                        }
                    }
                    // The body must be JSON with a "code" field; a missing field throws
                    // JSONException, which ends in fail through the catch below.
                    if(responseString != null){
                        JSONObject jsonObject = new JSONObject(responseString);
                        String code = jsonObject.getString("code");
                        // A password-change code sends the PWD_CHANGE logout broadcast and fails
                        // the login, returning before the refresh broadcast and before either URL
                        // removal.
                        if(TextUtils.equals(code, NetWork.ERROR_CODE_ACCOUNT_PWD_ERROR+"")){
                            Intent intent = new Intent();
                            intent.setAction(Constants.getSessionTimeOutReceiverAction(ICContext.getInstance().getAndroidContext()));
                            intent.putExtra("type", LogoutType.PWD_CHANGE);
                            LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                            if(baseCallback != null){
                                baseCallback.fail();
                            }
                            return;
                        }
                        // Any other code, whether success or error, is passed to success, which
                        // receives the raw string and the response.
                        if(baseCallback != null){
                            baseCallback.success(responseString, response);
                        }

                    }
                    // 移除当前http请求
                    ICHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());

                    // Sent to in-app receivers after every reply that got past the password-change
                    // check.
                    Intent intent = new Intent();
                    intent.setAction(
                            Constants.getXmasSessionRefreshAction(ICContext.getInstance().getAndroidContext()));
                    LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext())
                            .sendBroadcast(intent);

                }catch(Exception e){
                    // Any exception from parsing, the callbacks or the broadcasts ends in fail, so
                    // a callback that already received success can still receive fail if a later
                    // step throws.
                    e.printStackTrace();
                    if(baseCallback != null){
                        baseCallback.fail();
                    }
                }
                 // 移除当前http请求
                ICHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());
            }
        });


    }


    /**
     * 解压Gzip压缩的流
     * @param inputStream
     * @return
     * @throws IOException
     */
    private String zipInputStream(InputStream inputStream)throws IOException{
        // Decompresses the gzip stream and reads it as UTF-8 text, line by line.
        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
        BufferedReader br = new BufferedReader(new InputStreamReader(gzipInputStream, "UTF-8"));
        StringBuffer buffer = new StringBuffer();
        while(true){
            String temp = br.readLine();
            if(temp == null){
                break;
            }else {
                // Every line, including the last, gets a trailing newline, so compressed "a\nb"
                // comes back as "a\nb\n".
                buffer.append(temp + "\n");
            }
        }
        inputStream.close();
        return buffer.toString();
    }

    /**
     *  下载请求
     * @param request
     * @param callback
     * @param args
     */
    public void sendDownloadRequest(NetWorkRequest request, final NetWorkCallback callback, final Object ...args){
        // Downloads through the plain client, since isRequestXmas is false.
        sendDownloadRequest(false, request, callback, args);
    }

    /**
     *  下载请求
     * @param isRequestXmas //是否是 xmas 请求
     * @param baseRequest
     * @param baseCallback
     * @param args
     */
    public void sendDownloadRequest(boolean isRequestXmas, final NetWorkRequest baseRequest, final NetWorkCallback baseCallback, final Object ...args){
        // Download path for any NetWorkRequest. The callback gets the open body stream and its
        // length instead of a string, and network failures are the only case reported to
        // observers.
        if(baseRequest == null || baseRequest.getRequest() == null){
            LogUtil.getInstance().errorLog("request sendSSORequest baseRequest.getRequest() is null ");
            NetWorkObserver.getInstance().failNotifyObserver(baseRequest == null ? NetWorkRequest.class : baseRequest.getClass(), ERROR_CODE_FAIL, "");
            if(baseCallback != null){
                baseCallback.fail(ERROR_CODE_FAIL, "");
            }
            return;
        }
        // Forcing identity encoding stops OkHttp from requesting gzip and unzipping on its own, so
        // the stream holds the bytes as sent and contentLength counts them. The header is added
        // only when it is not already identity.
        if(!TextUtils.equals(baseRequest.getRequest().header("Accept-Encoding"), "identity")){
            baseRequest.addHeader("Accept-Encoding", "identity");
        }

        // The flag selects which client ICHttpClient returns.
        Call call = ICHttpClient.getInstance().getClient(isRequestXmas).newCall(baseRequest.getRequest());
        ICHttpClient.getInstance().addOkHttpCall(baseRequest.getRequest().url().toString(), call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    NetWorkObserver.getInstance().failNotifyObserver(baseRequest.getClass(), ERROR_CODE_FAIL, e.getMessage());
                    if(baseCallback != null){
                        baseCallback.fail(ERROR_CODE_FAIL, e.getMessage());
                    }
                    e.printStackTrace();
                    ICHttpClient.getInstance().cancelRequestByUrl(baseRequest.getRequest().url().toString());
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                long contentLength = 0;
                InputStream inputStream = null;
                int code = response.code();
                String responseString = "";
                // A 2xx reply keeps the body open and hands its stream to the callback, which then
                // has to read and close it; contentLength is -1 when the server sends no length. A
                // 404 is read into responseString and closed. Any other status closes the body, so
                // the callback gets a null stream and a length of zero. A missing body leaves all
                // three defaults.
                if(body != null){
                    if(response.isSuccessful()){
                        contentLength = body.contentLength();
                        inputStream = body.byteStream();
                    }else if(code == ERROR_CODE_FAIL){
                        responseString = response.body().string();
                        response.body().close();
                    }else {
                        body.close();
                    }
                }

                String fileName = getHeaderFileName(response);
                // When Content-Disposition gives no name, the text after the last slash of the URL
                // is used, so ".../files/a.pdf" gives "a.pdf" and a URL ending in a slash gives an
                // empty name.
                if(TextUtils.isEmpty(fileName) && baseRequest.getRequest().url().toString().lastIndexOf("/") > 1){
                    fileName = baseRequest.getRequest().url().toString().substring(baseRequest.getRequest().url().toString().lastIndexOf("/")+1);
                }


                // success is called for every HTTP status; the code argument is what tells a
                // non-2xx reply apart.
                if(baseCallback != null){
                    baseCallback.success(responseString, response, code, inputStream, contentLength, args, fileName);
                }
                // Removal errors are ignored so they do not escape onResponse after the callback
                // has run.
                try {
                    // 移除当前http请求
                    ICHttpClient.getInstance().removeRequestByUrl(baseRequest.getRequest().url().toString());
                }catch (Exception e){

                }
            }
        });

    }

    /**
     * 从 response 解析响应字段 Content-Disposition 中的文件名
     * @param response
     * @return
     */
    private static String getHeaderFileName(Response response) {
        // Splits the header on "; " and takes the second part, stripped of "filename=" and quotes,
        // so attachment; filename="report.pdf" gives report.pdf. An absent header, or one with no
        // "; ", gives an empty string.
        String dispositionHeader = response.header("Content-Disposition");
        String fileName = "";
        if (!TextUtils.isEmpty(dispositionHeader)) {
            dispositionHeader.replace("attachment;filename=", "");
            dispositionHeader.replace("filename*=utf-8", "");
            String[] strings = dispositionHeader.split("; ");
            if (strings.length > 1) {
                fileName = strings[1].replace("filename=", "");
                fileName = fileName.replace("\"", "");
                return fileName;
            }
        }
        return "";
    }

    /**
     * 下载请求, xmas 请求
     * @param baseRequest
     * @param baseCallback
     * @param args
     */
    public void sendXmasDownloadRequest(final XmasRequest baseRequest, final NetWorkCallback baseCallback, final Object ...args){
        // Same flow as sendDownloadRequest, but the OkHttp request is built here from the
        // XmasRequest builder and always uses the default client.
        if(baseRequest.getOkHttpRequestBuilder() == null){
            LogUtil.getInstance().errorLog("request XmasRequest getOkHttpRequestBuilder is null ");
            NetWorkObserver.getInstance().failNotifyObserver(baseRequest.getClass(), ERROR_CODE_FAIL, "");
            if(baseCallback != null){
                baseCallback.fail(ERROR_CODE_FAIL, "");
            }
            return;
        }
        Request.Builder builder = baseRequest.getOkHttpRequestBuilder();
        // Identity encoding keeps the downloaded bytes as sent and contentLength accurate, as in
        // sendDownloadRequest.
        builder.addHeader("Accept-Encoding", "identity");
        Request request = builder.build();
        Call call = ICHttpClient.getInstance().getClient().newCall(request);
        ICHttpClient.getInstance().addOkHttpCall(request.url().toString(), call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    LogUtil.getInstance().errorLog("request XmasRequestDownload response request fail url = " + request.url().toString());
                    NetWorkObserver.getInstance().failNotifyObserver(baseRequest.getClass(), ERROR_CODE_FAIL, e.getMessage());
                    if(baseCallback != null){
                        baseCallback.fail(ERROR_CODE_FAIL, e.getMessage());
                    }
                    e.printStackTrace();
                    ICHttpClient.getInstance().cancelRequestByUrl(request.url().toString());
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                long contentLength = 0;
                InputStream inputStream = null;
                int code = response.code();
                String responseString = "";
                if(body != null){
                    if(response.isSuccessful()){
                        contentLength = body.contentLength();
                        inputStream = body.byteStream();
                    }else if(code == ERROR_CODE_FAIL) {
                        responseString = response.body().string();
                        // A 404 body from an encrypted request is decrypted before it reaches the
                        // callback; if decryption throws, the raw text is passed on.
                        if (baseRequest.isBizEncrypted()) {
                            try {
                                responseString = JQEncrypt.decrypt(responseString);
                            } catch (Exception ignored) {
                                //Ignore
                            }
                        }
                        response.body().close();
                    }else {
                        body.close();
                    }
                }

                // Names the file the same way as sendDownloadRequest, falling back to the last URL
                // segment.
                String fileName = getHeaderFileName(response);
                if(TextUtils.isEmpty(fileName) && request.url().toString().lastIndexOf("/") > 1){
                    fileName = request.url().toString().substring(request.url().toString().lastIndexOf("/")+1);
                }


                if(baseCallback != null){
                    baseCallback.success(responseString, response, code, inputStream, contentLength, args, fileName);
                }
                try {
                    // 移除当前http请求
                    ICHttpClient.getInstance().removeRequestByUrl(request.url().toString());
                }catch (Exception e){

                }
            }
        });
    }


    /**
     * 网络异步请求
     * @param request 请求网关内容
     */
    public void sendXmasRequest(XmasRequest request){
        sendXmasRequest(request, null);
    }

    /**
     * 网络异步请求
     * @param request
     * @param baseCallback
     * @param args
     */
    public void sendXmasRequest(final XmasRequest request, final NetWorkCallback baseCallback, final Object ...args){
        // Only a missing builder is checked. The request is built once, and that built request's
        // URL serves as the tracking key in both callbacks.
        if(request.getOkHttpRequestBuilder() == null){
            LogUtil.getInstance().errorLog("request XmasRequest getOkHttpRequestBuilder is null ");
            NetWorkObserver.getInstance().failNotifyObserver(request.getClass(), ERROR_CODE_FAIL, "");
            if(baseCallback != null){
                baseCallback.fail(ERROR_CODE_FAIL, "");
            }
            return;
        }
        Request okRequest = request.getOkHttpRequestBuilder().build();
        Call call = ICHttpClient.getInstance().getClient().newCall(okRequest);
        ICHttpClient.getInstance().addOkHttpCall(okRequest.url().toString(), call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    LogUtil.getInstance().errorLog("request XmasRequest response request fail url = " + okRequest.url().toString());
                    NetWorkObserver.getInstance().failNotifyObserver(request.getClass(), ERROR_CODE_FAIL, e.getMessage());
                    if(baseCallback != null){
                        baseCallback.fail(ERROR_CODE_FAIL, e.getMessage());
                    }
                    e.printStackTrace();
                    ICHttpClient.getInstance().cancelRequestByUrl(okRequest.url().toString());
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = null;
                try {
                    // If the call was cancelled in the meantime, responseString stays null, and
                    // null is what the observers and the callback then receive.
                    if(!call.isCanceled()){
                        responseString = response.body().string();
                        // Encrypted replies are decrypted here; a failed decryption keeps the raw
                        // body text.
                        if (request.isBizEncrypted()) {
                            try {
                                responseString = JQEncrypt.decrypt(responseString);
                            } catch (Exception ignored) {
                                //Ignore
                            }
                        }
                    }
                    // 移除当前http请求
                    ICHttpClient.getInstance().removeRequestByUrl(okRequest.url().toString());
                    
                } catch (IOException e) {
                    // A read failure is reported like a network failure through onFailure.
                    response.close();
                    onFailure(call, e);
                    return;
                }

                try {
                    // Here observers hear the reply before the callback, the reverse of
                    // sendRequest2's order. Exceptions from either are swallowed so the timeout
                    // check still runs.
                    NetWorkObserver.getInstance().successNotifyObserver(request.getClass(), responseString, response, args);
                    if(baseCallback != null){
                        baseCallback.success(responseString, response, args);
                    }
                    response.body().close();
                }catch (Exception e){
                }
                // The result is ignored; nothing runs after this call.
                checkedXmasSessionTimeOut(responseString, okRequest.url().toString());
            }
        });

    }



}
