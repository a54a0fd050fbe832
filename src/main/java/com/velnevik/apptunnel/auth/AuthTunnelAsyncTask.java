/*
 * Authenticates the app against a tunnel gateway through an AsyncTask. requestAuth runs on the
 * worker thread, POSTs the stored params as a UTF-8 query string and returns a response object
 * whether the server answered, refused or threw. onPostExecute passes that object to
 * handleResponse on the main thread. There it records the domain-to-address list, the gateway
 * configs keyed by server name, per-app tokens and the gateway port, then reports to the callback.
 * A gateway host that is not a dotted IPv4 address gets an address from the domain list or from
 * randomIp, and these pairs go to AppIronHook.
 */
package com.velnevik.apptunnel.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.config.EMMConfig;
import com.lanretia.gateway.util.GatewayDataUtil;
import com.lanretia.log.DebugLogger;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.entity.DomainConfig;
import com.velnevik.apptunnel.entity.GatewayConfig;
import com.velnevik.hook.AppIronHook;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 安全隧道认证：POST 认证参数，并应用返回的域名与网关配置
 */
public class AuthTunnelAsyncTask extends AsyncTask<String, Object, AuthTunnelResponse> {
    private static String TAG = "AuthTunnelTask";

    private AuthTunnelCallback callback;
    private Context context;
    private String url;
    /**
     * Sent as the POST body; its tokenid entry is also stored for each gateway app name after a
     * successful response.
     */
    private Map<String, String> params;

    @Override
    protected AuthTunnelResponse doInBackground(String... params) {
        // The execute arguments are handed on, but requestAuth builds its request only from the
        // url and params given to the constructor.
        return requestAuth(params);
    }


    @Override
    protected void onPostExecute(AuthTunnelResponse o) {
        handleResponse(o);
    }

    public AuthTunnelAsyncTask(Context context, String url, Map<String, String> params, AuthTunnelCallback callback) {
        this.callback = callback;
        this.context = context;
        this.url = url;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Chooses an HTTPS or plain connection from the url and writes the encoded params. A body is
     * parsed only on HTTP 200; any other code yields an empty response carrying just that code.
     * Both the normal path and the catch block create a response if none exists, so this method
     * does not return null.
     */
    protected AuthTunnelResponse requestAuth(String... param) {
        AuthTunnelResponse response = null;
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
            // Closed once the body is written; the finally block closes it again for paths that
            // threw before this line, and swallows any error.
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

        } catch (Exception e) {
            // A response created here keeps httpCode 0, so handleResponse sends it to its final
            // else branch, which reports this message.
            if (response == null) {
                response = new AuthTunnelResponse();
            }
            response.setException(e);
            DebugLogger.log(Log.DEBUG, "auth_task", "url:" + url);
            response.setMsg("exception e.getMessage: " + e.getMessage() + "e.tostring: " + e.toString());
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {

                }
            }
            if (httpURLConnection != null) {
                // Runs on every path, including non-200 codes and exceptions, so the connection is
                // released each time.
                httpURLConnection.disconnect();
            }
        }
        return response;
    }


    /**
     * Reached through onPostExecute, with the non-null response from requestAuth. Only HTTP 200
     * goes on to apply configs; every other code, including 0 after an exception, goes to onError
     * with the response message.
     */
    protected void handleResponse(AuthTunnelResponse response) {
        super.onPostExecute(response);
        if (response != null)
            DebugLogger.log(1, "auth_task", response.getHttpCode() + response.getRawData());
        if (response.getHttpCode() == 200) {


            List<DomainConfig> domainConfig = response.getEMMDomain();
            Map<String, String> domainCache = new HashMap<>();
            String domain2Ip = null;
            if (domainConfig != null && !domainConfig.isEmpty()) {
                try {
                    StringBuilder domainSb = new StringBuilder();
                    for (DomainConfig config : domainConfig) {
                        domainCache.put(config.getDomain(), config.getAddress());
                        domainSb.append(config.getDomain()).append("@").append(config.getAddress()).append(";");
                        Log.i(TAG, "setDomainConfig " + config.getDomain() + "-->" + config.getAddress());
                    }
                    if (domainSb.length() > 1) {
                        domain2Ip = domainSb.substring(0, domainSb.length() - 1);
                    }
                } catch (Exception r) {
                    r.printStackTrace();
                }

                // Applied even if building the string threw, with whatever entries were added
                // before the failure.
                AppTunnelUtil.setDomainConfig(domainCache);
            }

            List<GatewayConfig> gatewayConfigs = response.getGatewayConfig();

            // With no gateway configs the auth counts as failed. Types 1100, 6004 and 6001 get
            // fixed device-disabled, app-disabled and session messages; otherwise an
            // "authentication failed" message maps to 10009, a stored exception to 10006, and
            // anything else to the HTTP code with an empty-config message.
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
                        DebugLogger.log(Log.DEBUG, "auth_task", "http_code:" + response.getHttpCode() + " raw:" + response.getRawData());
                        if ("authentication failed".equals(response.getMsg())) {
                            callback.onError(10009, "网关认证失败");
                        } else {

                            if (response.getException() != null) {
                                callback.onError(10006, "连接服务器异常");
                            } else {
                                callback.onError(response.getHttpCode(), "配置文件为空");
                            }

                        }
                    }
                }
            } else {
                Map<String, GatewayConfig> configHashMap = new HashMap<>();
                StringBuilder sb=new StringBuilder();
                for (GatewayConfig gatewayConfig : gatewayConfigs) {
                    /*
                     * 服务器地址不是合法IPv4时，先取域名配置中的地址，
                     * 没有则随机生成一个
                     * */
                    if (!isValidIpv4(gatewayConfig.getServerIP())) {
                        // Looks up the non-IPv4 host in the domain list. A missing or empty
                        // address falls back to randomIp, so each such host adds one host@address;
                        // pair.
                        String fakeIP = domainCache.get(gatewayConfig.getServerIP());
                        if (!TextUtils.isEmpty(fakeIP)) {
                            sb.append(gatewayConfig.getServerIP()).append("@").append(fakeIP).append(";");
                        } else {
                            sb.append(gatewayConfig.getServerIP()).append("@").append(randomIp()).append(";");
                        }
                    }
                    // A repeated server name keeps only its last config.
                    configHashMap.put(gatewayConfig.getServerName(), gatewayConfig);
                    // 网关凭本次认证的令牌放行该应用（本地代理 EMMHttpLocalProxyServer 读取）
                    GatewayDataUtil.setHttpToken(context, gatewayConfig.getAppName(), params.get("tokenid"));
                }
                // Gateway host pairs take priority; the domain list string is sent only when no
                // gateway host needed a mapping, for example when all of them were already IPv4.
                if (sb.length() > 1) {
                    AppIronHook.getInstance().addDomainInfo(sb.substring(0, sb.length() - 1));
                } else if (!TextUtils.isEmpty(domain2Ip)) {
                    AppIronHook.getInstance().addDomainInfo(domain2Ip);
                }
                AppTunnelUtil.setConfigMap(configHashMap);
                // Persisted as a string; a port that was never set on the response is saved as
                // "0".
                EMMConfig.saveConfig(context, "gateway_server_port", String.valueOf(response.getGatewayPort()));
                Log.i(TAG, "callback " + (callback != null));
                if (callback != null) {
                    // Called only after the domain map, config map, tokens, hook entries and port
                    // have been stored.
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

    private boolean isValidIpv4(String ip) {
        if (ip.length() < 7 || ip.length() > 15 || "".equals(ip)) {
            return false;
        }
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(ip);
        boolean ipAddress = mat.find();

        if (ipAddress) {
            String[] split = ip.split("\\.");
            if (split.length == 4) {
                try {

                    for (String segStr : split) {
                        if (Integer.parseInt(segStr) < 0 || Integer.parseInt(segStr) > 255) {
                            return false;
                        }
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return ipAddress;
    }

    // picks a random address inside one of the fixed ranges
    public static String randomIp() {
        // Ten start/end pairs held as signed ints. Negative values still convert, because intToIp
        // masks each byte.
        int[][] range = {{607649792, 608174079}, {1038614528, 1039007743},
                {1783627776, 1784676351}, {2035023872, 2035154943},
                {2078801920, 2079064063}, {-1950089216, -1948778497},
                {-1425539072, -1425014785}, {-1236271104, -1235419137},
                {-770113536, -768606209}, {-569376768, -564133889}
        };
        int index = new Random().nextInt(10);
        // The offset is drawn from [0, end - start), so the result never reaches a range's end
        // value. Every end exceeds its start, so nextInt always gets a positive bound.
        return intToIp(range[index][0] + new Random().nextInt(range[index][1] - range[index][0]));
    }

    public static String intToIp(int i) {

        // Shifts each byte down from high to low and masks it to 0 to 255, so 167772161
        // (0x0A000001) gives 10.0.0.1. The mask makes negative inputs give a first octet of 128 or
        // more.
        int[] parts = {i >> 24 & 0xff, i >> 16 & 0xff, i >> 8 & 0xff, i & 0xff};

        return Integer.toString(parts[0]) + "."

                + Integer.toString(parts[1]) + "."

                + Integer.toString(parts[2]) + "."

                + Integer.toString(parts[3]);
    }
}
