/*
 * One-shot AsyncTask that sends an HTTP GET and reports the outcome to a ResponseCallback.
 * onPreExecute checks connectivity and either reports -1 and cancels, or calls onStart.
 * doInBackground appends the query map, sends the cached token, saves any returned token and reads
 * the body. onPostExecute then calls onSuccess or hands off to ExceptionHandlerUtil. The result,
 * httpCode and exception fields carry the background outcome over to that final step.
 */
package com.velnevik.icolleague2.push.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.util.ExceptionHandlerUtil;
import com.velnevik.icolleague2.emmmain.util.RequestUtil;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.imservice.util.NetWorkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GetRequestTask extends AsyncTask<String, Integer, Boolean> {

    private String url;
    private Context context;
    private ResponseCallback callback;
    /**
     * Stays 0 when the request fails before any response arrives; that is the code the error
     * handler then receives together with exception.
     */
    private int httpCode = 0;
    private String result = "";
    /**
     * Query parameters. They are consumed and cleared during execution, so the caller's map is
     * emptied as a side effect.
     */
    private Map<String, String> datas;
    private Exception exception = null;

    public GetRequestTask(Context context, Map<String, String> datas, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
        this.datas = datas;
    }

    @Override
    protected void onPreExecute() {
        // With no network the callback gets -1, and cancel(false) stops doInBackground and
        // onPostExecute from running, so this error is the only report.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            if (null != callback) {
                callback.onError(-1);
            }
            cancel(false);
        } else {
            if (null != callback) {
                callback.onStart();
            }
        }
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            // Only params[0] is read, so execute must be given at least the base URL.
            url = params[0];
            if (null != datas && !datas.isEmpty()) {
                url = url + "?" + RequestUtil.getRequestData(datas);
                datas.clear();
                datas = null;
            }
            // The factory casts to HttpsURLConnection, so a plain http URL throws there and ends
            // in the catch below.
            connection = HttpsConnectioFactory.getInstance().createHttpsConnection(context, url, "GET");
            connection.setRequestMethod("GET");
            // The token is sent under both a hyphen and an underscore header name, and only when
            // the cached token is non-empty.
            if (!TextUtils.isEmpty(JQIMCacheUtil.getInstance().getmJQIMUserInfo().getToken())) {
                connection.setRequestProperty("access-token", JQIMCacheUtil.getInstance().getmJQIMUserInfo().getToken());
                connection.setRequestProperty("access_token", JQIMCacheUtil.getInstance().getmJQIMUserInfo().getToken());
            }
            // Sends only the bare language code, such as "en" or "zh", without a region.
            connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            connection.connect();
            httpCode = connection.getResponseCode();
            // Only 200 counts as success. Any other status, including 204, takes the error path
            // with httpCode set and exception still null.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                // 保存响应头中第一个非空的token
                List<String> tokens = connection.getHeaderFields().get("access-token");
                // A missing header leaves the cached token unchanged.
                if (null != tokens) {
                    for (String token : tokens) {
                        if (!TextUtils.isEmpty(token)) {
                            JQIMCacheUtil.getInstance().saveToken(token);
                            break;
                        }
                    }
                }
                inputStream = connection.getInputStream();
                result = RequestUtil.dealResponseResult(inputStream);
                return true;
            } else {
                JQIMLogUtil.getInstance().errorLog("JQPUSHNetWork", "请求发生异常，httpcode:" + httpCode + " url:" + url);
            }
        } catch (Exception e) {
            // The exception is kept for onPostExecute, and execution falls through to return
            // false.
            exception = e;
        } finally {
            // Cleanup runs on every path, including the successful return above. A failing close
            // overwrites exception, but a true result already being returned stays true.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                exception = e;
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            if (null != callback) {
                callback.onSuccess(result);
            }
        } else {
            if (null != callback) {
                ExceptionHandlerUtil.handle(context, httpCode, exception, callback);
            }
        }
        // The Context is released after delivery so the finished task no longer references it.
        context = null;
    }

}
