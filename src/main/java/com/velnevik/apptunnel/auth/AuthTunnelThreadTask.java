/*
 * Performs the same POST authentication as the AsyncTask variant, but on a new plain thread while
 * the calling thread blocks on a latch. The latch is released only after the request and its
 * handling finish. handleResponse runs on that worker thread, so callback methods are invoked off
 * the caller's thread. On success it stores only the domain map and the gateway configs keyed by
 * server name. It records no tokens, port or hook entries and has no "authentication failed"
 * mapping.
 */
package com.velnevik.apptunnel.auth;

import android.content.Context;
import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.entity.DomainConfig;
import com.velnevik.apptunnel.entity.GatewayConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 安全隧道认证：在子线程中 POST 认证参数并等待其完成，结果通过回调返回
 */
public class AuthTunnelThreadTask {
    private static String TAG = "AuthTunnelTask";

    private AuthTunnelCallback callback;
    private Context context;
    private String url;
    private Map<String, String> params;


    public AuthTunnelThreadTask(Context context, String url, Map<String, String> params, AuthTunnelCallback callback) {
        this.callback = callback;
        this.context = context;
        this.url = url;
        this.params = params;
    }


    /**
     * Blocks the caller until the worker counts down the latch in its finally block, which comes
     * after handleResponse on every path. The result reaches the caller only through the callback.
     * If the waiting thread is interrupted it stops waiting, though the worker may still be
     * running.
     */
    public AuthTunnelResponse requestAuth(final String... param) {
        final CountDownLatch threadSignal = new CountDownLatch(1);
        Thread t = new Thread() {
            @Override
            public void run() {
                AuthTunnelResponse response = null;
                // Set before handleResponse, so if handleResponse itself throws and lands in the
                // catch below, it is not invoked a second time.
                boolean handled = false;
                HttpURLConnection httpURLConnection = null;
                OutputStream os = null;
                try {
                    if (AuthHttpClient.isHttps(url)) {
                        httpURLConnection = AuthHttpClient.openHttpsConnection(url, "POST", null);
                    } else {
                        httpURLConnection = AuthHttpClient.openConnection2(url, "POST", null);
                    }

                    String query = AuthHttpClient.buildQueryString(params, "UTF-8");

                    os = httpURLConnection.getOutputStream();
                    os.write(query.getBytes("UTF-8"));
                    os.flush();
                    os.close();


                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode == 200) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        response = AuthHttpClient.parseAuthResponse(inputStream, responseCode);
                    } else {
                        Log.e(TAG, "responseCode:" + responseCode);
                    }
                    if (response == null) {
                        response = new AuthTunnelResponse();
                        response.setHttpCode(responseCode);
                    }
                    handled = true;
                    handleResponse(response);
                } catch (Exception e) {
                    // A response created here has httpCode 0, so handleResponse reports it through
                    // its final else with this exception message.
                    if (response == null) {
                        response = new AuthTunnelResponse();
                    }
                    response.setException(e);
                    DebugLogger.log(Log.DEBUG, "auth_task", "url:" + url);
                    response.setMsg("exception e.getMessage: " + e.getMessage() + "e.tostring: " + e.toString());
                    e.printStackTrace();
                    if (!handled) {
                        handleResponse(response);
                    }
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception e) {
                        }
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    // Runs in finally, so the waiting caller is released even when the request or
                    // the handling throws.
                    threadSignal.countDown();
                }
            }
        };
        t.start();

        try {
            threadSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Non-200 codes go to onError with the response message. A 200 without gateway configs maps
     * types 1100, 6004 and 6001 to fixed messages, otherwise to 10006 when an exception was
     * stored, otherwise to the HTTP code. With configs it replaces the config map and calls
     * onSuccess.
     */
    public void handleResponse(AuthTunnelResponse response) {
        if (response != null)
            DebugLogger.log(1, "auth_task", response.getHttpCode() + response.getRawData());
        if (response.getHttpCode() == 200) {
            List<DomainConfig> domainConfig = response.getEMMDomain();
            Map<String, String> domainCache = new HashMap<String, String>();

            if (domainConfig != null && !domainConfig.isEmpty()) {
                // A repeated domain keeps its last address; the map is applied only when the list
                // is non-empty.
                for (DomainConfig config : domainConfig) {
                    Log.i(TAG, "setDomainConfig " + config.getDomain() + "-->" + config.getAddress());
                    domainCache.put(config.getDomain(), config.getAddress());
                }
                AppTunnelUtil.setDomainConfig(domainCache);
            }

            List<GatewayConfig> gatewayConfigs = response.getGatewayConfig();
            Log.i(TAG, response.toString());

            if (gatewayConfigs == null || gatewayConfigs.isEmpty()) {
                Log.e(TAG, response.toString());
                if (callback != null) {
                    Log.i(TAG, "response.getErrorCode" + response.getErrorCode());
                    if (response.getType() == 1100) {
                        callback.onError(response.getType(), "该设备安全隧道已被禁用");
                    } else if (response.getType() == 6004) {
                        callback.onError(response.getType(), "该应用安全隧道已被禁用");
                    } else if (response.getType() == 6001) {
                        callback.onError(response.getType(), "session认证失败");
                    } else {

                        if (response.getException() != null) {
                            callback.onError(10006, "连接服务器异常");
                        } else {
                            callback.onError(response.getHttpCode(), "配置文件为空");
                        }

                    }
                }
            } else {
                Map<String, GatewayConfig> configHashMap = new HashMap<String, GatewayConfig>();
                for (GatewayConfig gatewayConfig : gatewayConfigs) {
                    // Server hosts are stored as given, with no IPv4 check or address mapping; a
                    // repeated server name keeps its last config.
                    configHashMap.put(gatewayConfig.getServerName(), gatewayConfig);
                }
                AppTunnelUtil.setConfigMap(configHashMap);
                Log.i(TAG, "callback " + (callback != null));
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        } else {
            Log.e(TAG, response.toString());
            if (callback != null) {
                callback.onError(response.getHttpCode(), response.getMsg());
            }
        }
    }

}
