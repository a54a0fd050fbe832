/*
 * Opens configured HTTP or HTTPS connections, reads response bodies, builds form-encoded query
 * strings and turns the authentication server's JSON reply into an AuthTunnelResponse. Both open
 * methods use the shared static timeouts and set a form Content-Type. They then apply the caller's
 * headers, which can replace it, and connect before returning, so callers can only write a body
 * and read the response afterwards. HTTPS connections get a new SSLContext on each call, and its
 * trust manager and hostname verifier both hand their checks to the platform defaults. I/O, TLS
 * setup and JSON failures leave undeclared through sneakyThrow.
 */
package com.velnevik.apptunnel.auth;

import android.text.TextUtils;

import com.velnevik.apptunnel.entity.DomainConfig;
import com.velnevik.apptunnel.entity.GatewayConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于 HttpURLConnection 网络工具类
 */
public class AuthHttpClient {

    /**
     * 网络请求读时长
     */
    public static int readTimeout = 10 * 1000;

    /**
     * 网络请求连接时长
     */
    public static int connectTimeout = 10 * 1000;

    /**
     * 建立一个链接
     *
     * @param httpurl http地址
     * @param mothd   请求方式
     * @param heads   请求头内容
     * @return HttpURLConnection 链接对象
     */
    public static HttpURLConnection openConnection2(String httpurl, String mothd, Map<String, String> heads) {
        HttpURLConnection conn = null;
        try {
            // The URL must use http or https, because for other schemes such as file the cast
            // below fails with ClassCastException.
            URL url = new URL(httpurl);
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are read from the shared static fields, in milliseconds, so changing
            // those fields affects every connection opened afterwards.
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(mothd);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Asks the server for an uncompressed body, so readStream receives the bytes exactly
            // as sent.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // Caller headers are applied after the defaults and replace them on equal names; for
            // example, a Content-Type entry overrides the form type.
            if (heads != null && !heads.isEmpty()) {
                for (Map.Entry<String, String> entry : heads.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Once connected, the caller can no longer change request headers; it can only write
            // the body and read the response.
            conn.connect();
        } catch (IOException e) {
            // The IOException leaves without a throws clause, so callers receive a checked
            // exception they are not forced to catch.
            throw sneakyThrow(e);
        }
        return conn;
    }

    /**
     * 创建一个https的HttpURLConnection链接（校验证书）
     *
     * @param httpsurl    https地址
     * @param requestMode 请求方式
     * @param heads       请求头内容
     * @return javax.net.ssl.HttpsURLConnection
     */
    public static HttpsURLConnection openHttpsConnection(String httpsurl, String requestMode, Map<String, String> heads) {
        HttpsURLConnection conn = null;
        try {
            // This trust manager passes server checks to the platform default trust store, and it
            // is wrapped into a fresh SSLContext on every call.
            X509TrustManager xtm = new TrustAllManager();
            X509TrustManager[] xtmArray = new X509TrustManager[]{xtm};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, xtmArray, new SecureRandom());
            SSLSocketFactory sslSf = sslContext.getSocketFactory();
            URL url = new URL(httpsurl);
            conn = (HttpsURLConnection) url.openConnection();
            // Hostname checking is also passed to the platform default verifier.
            conn.setHostnameVerifier(new AllowAllHostnameVerifier());
            conn.setSSLSocketFactory(sslSf);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(requestMode);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (heads != null && !heads.isEmpty()) {
                for (Map.Entry<String, String> entry : heads.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            // Algorithm, key-management and I/O failures all propagate undeclared through
            // sneakyThrow.
            throw sneakyThrow(e);
        }
        return conn;
    }

    /**
     * 内部证书管理类（使用系统默认证书校验服务端）
     */
    private static class TrustAllManager implements X509TrustManager {

        /**
         * Performs no check on client certificate chains; only server verification is delegated.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) {
            try {
                // Builds a TrustManagerFactory for the default algorithm on each check, and init
                // with a null KeyStore loads the system CA store.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
            } catch (GeneralSecurityException e) {
                // A rejected chain throws a CertificateException, which is a
                // GeneralSecurityException; it is rethrown here, so the TLS handshake fails.
                throw sneakyThrow(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * 内部 HostnameVerifier 工具类（使用系统默认主机名校验）
     */
    private static class AllowAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Returns exactly the platform default verifier's answer for this host and session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    }

    /**
     * 从网络中获取数据(从流服务中读取失败则返回一个空字符串)
     *
     * @param inputStream 输入流
     * @return java.lang.String 输入流转换的字符串
     */
    public static String readStream(InputStream inputStream) {
        // Copies the stream in 1024-byte chunks until read returns -1, then decodes the collected
        // bytes with the platform default charset.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            return new String(bos.toByteArray());
        } catch (Exception e) {
            // A read failure discards the bytes read so far and falls through to return an empty
            // string.
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 判断是否是https请求
     *
     * @param httpurl http请求地址
     * @return true[是https请求] false[不是https请求]
     */
    public static boolean isHttps(String httpurl) {
        return httpurl.startsWith("https");
    }

    /**
     * 将字典拼装为 &a=1&b=2&c=3 形式的字符串
     *
     * @param map 需要转化的字典
     * @param s   未使用
     * @return 拼装过后的字符串
     */
    public static String buildQueryString(Map<String, String> map, String s) {
        // Appends a "key=value&" piece for each entry and then trims the last ampersand. For
        // example, {a:"1", b:"x y"} gives "&a=1&b=x+y", in the map's iteration order.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("&");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // Only values are URL-encoded as UTF-8; keys go in as given, and a null or empty
                // value gives "key=".
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(TextUtils.isEmpty(entry.getValue()) ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"))
                        .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removes the trailing '&'; when the map is empty it removes the leading one instead, so
        // the result is "".
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }

    /**
     * 解析认证信息设置返回实体类
     *
     * @param inputStream 认证后获取的输入流
     * @param httpCode    最后 返回的响应码
     * @return 认证返回数据的实体类，解析失败时抛出 JSONException
     */
    public static AuthTunnelResponse parseAuthResponse(InputStream inputStream, int httpCode) {
        // The raw body and HTTP code are stored before parsing, but a parse failure throws, so the
        // caller never receives this partly filled object.
        String responseBody = readStream(inputStream);
        AuthTunnelResponse authResultBean = new AuthTunnelResponse();
        authResultBean.setRawData(responseBody);
        authResultBean.setHttpCode(httpCode);
        try {
            // An empty or non-JSON body makes this constructor throw JSONException.
            JSONObject jsonObject = new JSONObject(responseBody);
            // Top-level fields are optional; any that are absent keep the bean's defaults.
            if (jsonObject.has("ErrorCode")) {
                authResultBean.setErrorCode(jsonObject.getInt("ErrorCode"));
            }
            if (jsonObject.has("msg")) {
                authResultBean.setMsg(jsonObject.getString("msg"));
            }
            if (jsonObject.has("Type")) {
                authResultBean.setType(jsonObject.getInt("Type"));
            }
            if (jsonObject.has("GatewayPort")) {
                authResultBean.setGatewayPort(jsonObject.getInt("GatewayPort"));
            }
            if (jsonObject.has("GatewayConfig")) {
                JSONArray array = jsonObject.getJSONArray("GatewayConfig");
                if (null != array) {
                    List<GatewayConfig> gatewayConfigs = new ArrayList<>();
                    // Each gateway item must carry all six fields, and a missing or wrongly typed
                    // one throws JSONException, which aborts the whole parse.
                    for (int i = 0; i < array.length(); i++) {
                        GatewayConfig gatewayConfig = new GatewayConfig();
                        JSONObject item = array.getJSONObject(i);
                        gatewayConfig.setServerName(item.getString("serverName"));
                        gatewayConfig.setAppName(item.getString("appName"));
                        gatewayConfig.setServerID(item.getInt("serverID"));
                        gatewayConfig.setServerIP(item.getString("serverIP"));
                        gatewayConfig.setServerPort(item.getInt("serverPort"));
                        gatewayConfig.setServerRunstarte(item.getInt("serverRunstarte"));
                        gatewayConfigs.add(gatewayConfig);
                    }
                    authResultBean.setGatewayConfig(gatewayConfigs);
                }
            }
            if (jsonObject.has("EMMDomain")) {
                JSONArray array = jsonObject.getJSONArray("EMMDomain");
                if (null != array) {
                    List<DomainConfig> domainConfigs = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        DomainConfig domainConfig = new DomainConfig();
                        JSONObject item = array.getJSONObject(i);
                        // Domain and DomainIp are required for each domain item, while DomainType
                        // and DomainPort are optional and read as strings.
                        domainConfig.setDomain(item.getString("Domain"));
                        domainConfig.setAddress(item.getString("DomainIp"));
                        if (item.has("DomainType")) {
                            domainConfig.setType(item.getString("DomainType"));
                        }
                        if (item.has("DomainPort")) {
                            domainConfig.setPort(item.getString("DomainPort"));
                        }
                        domainConfigs.add(domainConfig);
                    }
                    authResultBean.setEMMDomain(domainConfigs);
                }
            }
        } catch (JSONException e) {
            // Rethrown undeclared, so callers need no checked-exception handling.
            throw sneakyThrow(e);
        }
        return authResultBean;
    }

    /**
     * 不声明受检异常而将其原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)", and the
        // method never returns normally.
        throw (T) thrown;
    }

}
