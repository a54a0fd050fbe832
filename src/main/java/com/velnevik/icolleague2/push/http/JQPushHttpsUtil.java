package com.velnevik.icolleague2.push.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velnevik.icolleague2.emmmain.util.RequestUtil;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.push.RequestCallback;
import com.velnevik.icolleague2.push.bean.JQPushObserverType;
import com.velnevik.icolleague2.push.bean.JQPushStatusCode;
import com.velnevik.icolleague2.push.util.JQPushClient;
import com.velnevik.icolleague2.push.util.JQPushObserverManager;
import com.velnevik.icolleague2.push.util.JQPushSettingUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 推送服务的 http 接口：绑定、设备上报（icolleague-web/device）、注销（icolleague-web/sso/logout）
 */
public class JQPushHttpsUtil {
    private static final String TAG = "JQPUSHNetWork";
    private static final int TIME_OUT = 15000;

    /**
     * 绑定推送服务：保存 token，连接 IM 并上报设备
     */
    public static void bindPushService(Context context, String token) {
        bindPushService(context, token, null);
    }

    public static void bindPushService(final Context context, String token, Map<String, String> other) {
        if (TextUtils.isEmpty(token)) {
            JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_BIND_FAIL, "token is null");
            return;
        }
        JQIMCacheUtil.getInstance().setmContext(context);
        JQIMCacheUtil.getInstance().saveToken(token);
        JQPushSettingUtil.getInstance().saveBindService(token);
        if (JQPushSettingUtil.getInstance().getJqPushOptionConfig().isConnectIM() && !JQIMClient.isConnected()) {
            JQIMClient.connect();
        }
        postDevice(context, JQIMCacheUtil.getInstance().getDevicePushToken(), other, true);
    }

    /**
     * 上报设备及厂商推送 token
     */
    public static void updateDevice(Context context, String pushToken) {
        JQIMCacheUtil.getInstance().setDevicePushToken(pushToken);
        postDevice(context, pushToken, null, false);
    }

    private static void postDevice(final Context context, String pushToken, Map<String, String> other, final boolean notifyBind) {
        String url = buildUrl("icolleague-web/device");
        if (url == null) {
            JQIMLogUtil.getInstance().errorLog(TAG, "device url is null");
            if (notifyBind) {
                JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_BIND_FAIL, "device url is null");
            }
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        String deviceId = JQPushSettingUtil.getInstance().getJqPushOptionConfig().getDeviceId();
        String deviceType = JQPushSettingUtil.getInstance().getJqPushOptionConfig().getDeviceType();
        params.put("devId", deviceId == null ? "" : deviceId);
        params.put("os", deviceType == null ? "" : deviceType);
        params.put("pushToken", pushToken == null ? "" : pushToken);
        params.put("appcode", context == null ? "" : context.getPackageName());
        params.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        params.put("brandName", Build.MANUFACTURER == null ? "" : Build.MANUFACTURER);
        params.put("devModel", Build.MODEL == null ? "" : Build.MODEL);
        if (other != null) {
            params.putAll(other);
        }
        final String requestUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = post(context, requestUrl, params);
                if (notifyBind) {
                    if (error == null) {
                        JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_BIND_SUCCESS, "");
                    } else {
                        JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_BIND_FAIL, error);
                    }
                }
            }
        }, "JQPushDevice").start();
    }

    /**
     * 注销推送服务：请求注销地址后注销厂商推送、清除 token 并断开 IM
     */
    public static void closePushService(final Context context, final String url, final RequestCallback requestCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = post(context, url, new HashMap<String, String>());
                JQPushClient.ungistPushDevice(context);
                JQIMClient.clearToken();
                JQIMClient.disConnect();
                JQPushSettingUtil.getInstance().clearBindService();
                if (error == null) {
                    if (requestCallback != null) {
                        requestCallback.success();
                    }
                    JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_UNBIND_SUCCESS, "");
                } else {
                    if (requestCallback != null) {
                        requestCallback.fail(error);
                    }
                    JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_UNBIND_FAIL, error);
                }
            }
        }, "JQPushLogout").start();
    }

    private static String buildUrl(String path) {
        String http = JQPushSettingUtil.getInstance().getJqPushOptionConfig().getHttpAddress();
        if (TextUtils.isEmpty(http)) {
            return null;
        }
        return http.endsWith("/") ? http + path : http + "/" + path;
    }

    /**
     * 以表单 POST，带 access-token；成功返回 null，失败返回错误描述
     */
    private static String post(Context context, String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            if (url.toLowerCase(Locale.US).startsWith("https")) {
                connection = HttpsConnectioFactory.getInstance().createHttpsConnection(context, url, "POST");
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
            }
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            connection.setDoOutput(true);
            String token = JQIMCacheUtil.getInstance().getmJQIMUserInfo().getToken();
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("access-token", token);
                connection.setRequestProperty("access_token", token);
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            byte[] body = RequestUtil.getRequestData(params, "UTF-8").toString().getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.flush();
            out.close();
            int httpCode = connection.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                String result = RequestUtil.dealResponseResult(in);
                in.close();
                JQIMLogUtil.getInstance().debugLog(TAG, "url:" + url + " result:" + result);
                return null;
            }
            JQIMLogUtil.getInstance().errorLog(TAG, "请求发生异常，httpcode:" + httpCode + " url:" + url);
            return "httpcode:" + httpCode;
        } catch (Exception e) {
            JQIMLogUtil.getInstance().errorLog(TAG, "请求发生异常 url:" + url + " " + e.getMessage());
            return e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
