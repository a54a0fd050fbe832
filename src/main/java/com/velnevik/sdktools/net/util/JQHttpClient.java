/*
 * Builds and holds one shared OkHttpClient per process, and tracks active calls by URL so they can
 * be cancelled. getInstance creates the singleton and builds its client with init. The flag passed
 * to init decides whether a custom socket factory and hostname check are installed. Every client
 * built by init shares this instance's cookieStore through its cookie jar. resetClient cancels the
 * tracked calls, clears the cookies and drops the client, so that the next getClient() builds a
 * new one.
 */
package com.velnevik.sdktools.net.util;

import com.velnevik.sdktools.log.JQLogUtil;
import com.velnevik.sdktools.net.core.JQHttpsConnectioFactory;
import com.velnevik.sdktools.net.core.JQKeyPinStore;
import com.velnevik.sdktools.net.entity.JQSSLVerifyType;
import com.velnevik.sdktools.util.JQInitSettingUtil;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * http请求处理类
 */

public class JQHttpClient {
    /**
     * This is created once by getInstance under a class lock.
     */
    private static JQHttpClient instance = null;
    /**
     * 连接超时时长
     */
    private static final long SOCKET_OPERATION_CONNECT_TIMEOUT = 60;
    /**
     * 写入超时时长
     */
    private static final long SOCKET_OPERATION_WRITE_TIMEOUT = 90;
    /**
     * 读取超时时长
     */
    private static final long SOCKET_OPERATION_READ_TIMEOUT = 60;

    /**
     * This becomes null after resetClient or after a failed init. getClient() rebuilds it on
     * demand.
     */
    private OkHttpClient okHttpClient;

    public static JQHttpClient getInstance() {
        if (instance == null) {
            synchronized (JQHttpClient.class) {
                if (instance == null) {
                    instance = new JQHttpClient();
                    // The flag is true when the configured verify type is NONE. In that case init
                    // skips the custom TLS setup.
                    instance.okHttpClient = instance.init(JQSSLVerifyType.NONE.equals(JQInitSettingUtil.getInstance().getJQInitSettings().getJqsslVerifyType()));
                }
            }
        }
        return instance;
    }

    /**
     * This is built once from the pinned SSLContext and reused by every later init call.
     * resetClient does not clear it.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * Cookies are keyed by the exact HttpUrl they came from, so a request only gets back the list
     * saved for an identical URL.
     */
    private HashMap<HttpUrl, List<Cookie>> cookieStore = new LinkedHashMap<>();

    /**
     * This locks on cookieStore, the same lock the cookie jar uses, so clearing cannot interleave
     * with a save or a load.
     */
    public void clearCookie() {
        if (cookieStore != null) {
            synchronized (cookieStore) {
                cookieStore.clear();
            }
        }
    }

    /**
     * Returns a new client on every call, or null if building it throws. It does not assign the
     * okHttpClient field.
     */
    public synchronized OkHttpClient init(boolean isSkip) {
        OkHttpClient okHttpClient = null;

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            if (!isSkip) {
                try {
                    // If obtaining the SSLContext throws, the error is only printed and the
                    // factory stays null. The client is then built without the custom factory or
                    // verifier.
                    if (sslSocketFactory == null) {
                        SSLContext sslContext = JQKeyPinStore.getInstance().getSslContext(JQInitSettingUtil.getInstance().getJQInitSettings().getmContext());
                        sslSocketFactory = sslContext.getSocketFactory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Both conditions must hold: a skipped build never uses the factory, even when one was
            // cached earlier.
            if (sslSocketFactory != null && !isSkip) {
                //使用自定义的SSL工厂和主机名校验
                builder.sslSocketFactory(sslSocketFactory);

                // This replaces OkHttp's hostname check with a match against the subject CN of the
                // leaf certificate.
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        try {

                            String peerHost = session.getPeerHost();
                            Certificate[] certificates = session.getPeerCertificates();
                            // The first peer certificate is taken as the server's own. Without an
                            // X.509 certificate there is nothing to read a CN from, so the check
                            // fails.
                            if (certificates == null || certificates.length == 0
                                    || !(certificates[0] instanceof X509Certificate)) {
                                return false;
                            }
                            X509Certificate x509Certificate = (X509Certificate) certificates[0];
                            String data = x509Certificate.getSubjectX500Principal().getName();
                            // The subject name is split into its RDN parts, such as
                            // "CN=api.example.com" and "O=…", so that each part can be checked for
                            // a CN prefix.
                            String[] chunks = JQHttpsConnectioFactory.splitRdns(data);//获取证书的域名
                            for (String chunk : chunks) {
                                chunk = chunk.trim();
                                if (chunk.startsWith("CN=")) {
                                    String commonName = chunk.substring(3);
                                    // Both the requested hostname and the session's peer host must
                                    // match the same CN.
                                    if (matchesCommonName(hostname, commonName) && matchesCommonName(peerHost, commonName)) {
                                        try {
                                            // An out-of-date certificate is logged and the loop
                                            // moves on to any further CN entry. It does not fail
                                            // at once.
                                            x509Certificate.checkValidity();
                                            return true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            JQLogUtil.log(JQHttpClient.class.getSimpleName(), "ssl overdue");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This is reached when no CN matched both names with a valid date, or on
                        // any exception.
                        return false;
                    }
                });
            }
            //设置超时
            builder.connectTimeout(SOCKET_OPERATION_CONNECT_TIMEOUT, TimeUnit.SECONDS);
            // Timeouts are connect 60 s, write 90 s and read 60 s.
            builder.writeTimeout(SOCKET_OPERATION_WRITE_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(SOCKET_OPERATION_READ_TIMEOUT, TimeUnit.SECONDS);

            //按URL保存并回传cookie
            builder.cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Saving replaces the whole list stored for that URL instead of merging it
                    // with earlier cookies.
                    synchronized (cookieStore) {
                        cookieStore.put(url, cookies);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies;
                    synchronized (cookieStore) {
                        cookies = cookieStore.get(url);
                    }
                    // OkHttp expects a list here, so a URL with no stored cookies gets an empty
                    // list.
                    if (cookies == null) {
                        cookies = new ArrayList<>();
                    }

                    return cookies;
                }
            });
            okHttpClient = builder.build();

        } catch (Exception e) {
            // A failure anywhere in building returns null, so callers of init must handle a null
            // client.
            return null;
        }

        return okHttpClient;
    }

    /**
     * Case-insensitive CN matching that supports a single leading "*." wildcard. Empty or null
     * values never match.
     */
    private static boolean matchesCommonName(String host, String commonName) {
        if (host == null || commonName == null || host.isEmpty() || commonName.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        String cn = commonName.toLowerCase(Locale.US);
        // Example: for "*.example.com" the suffix is ".example.com" (12 characters).
        // "api.example.com" (15) matches because its first dot is at index 3, which is 15 minus
        // 12. "a.b.example.com" fails because its first dot is at index 1. "example.com" fails
        // because it is not longer than the suffix.
        if (cn.startsWith("*.")) {
            String suffix = cn.substring(1);
            // suffix.indexOf('.', 1) > 0 rejects wildcards like "*.com", whose suffix ".com" has
            // no dot after the first character.
            return suffix.indexOf('.', 1) > 0 && h.endsWith(suffix)
                    && h.length() > suffix.length()
                    && h.indexOf('.') == h.length() - suffix.length();
        }
        return h.equals(cn);
    }

    public OkHttpClient getClient() {
        if (okHttpClient == null) {
            // This rebuilds with the configured verify type whenever the cached client is null,
            // for example after resetClient.
            okHttpClient = init(JQSSLVerifyType.NONE.equals(JQInitSettingUtil.getInstance().getJQInitSettings().getJqsslVerifyType()));
        }
        return okHttpClient;
    }

    /**
     * Once a socket factory exists, every call builds a new client from init(isSkip) and does not
     * cache it. Until then, the cached client is returned, or built with init(false), whatever
     * isSkip is.
     */
    public OkHttpClient getClient(boolean isSkip) {

        if (sslSocketFactory != null) {
            return init(isSkip);
        }

        if (okHttpClient == null) {
            okHttpClient = init(false);
        }
        return okHttpClient;
    }

    /**
     * The order matters: calls are cancelled before cookies are cleared and the client is dropped.
     * The cached socket factory is kept for the next build.
     */
    public void resetClient() {
        cancelAllRequest();
        clearCookie();
        okHttpClient = null;
    }

    /**
     * 按URL记录的请求,用于取消指定URL的请求
     */
    public HashMap<String, Call> mOkHttpCallMap = new HashMap<>();

    /**
     * Each URL key holds one call. Adding a second call under the same key replaces the first
     * without cancelling it.
     */
    public void addOkHttpCall(String keyUrl, Call call) {
        if (null == mOkHttpCallMap) {
            mOkHttpCallMap = new HashMap<>();
        }
        mOkHttpCallMap.put(keyUrl, call);
    }

    public void cancelRequestByUrl(String keyUrl) {
        try {
            if (null != mOkHttpCallMap) {
                // The call is removed before it is cancelled, so the key is gone even if the call
                // had already been cancelled.
                Call call = mOkHttpCallMap.remove(keyUrl);
                if (null != call && !call.isCanceled()) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike cancelRequestByUrl, this removes the entry and leaves the call running.
     */
    public void removeRequestByUrl(String keyUrl) {
        try {
            if (null != mOkHttpCallMap) {
                mOkHttpCallMap.remove(keyUrl);
            }
        } catch (Exception e) {
        }
    }

    public boolean hasRequestByUrl(String keyUrl) {
        if (null != mOkHttpCallMap && mOkHttpCallMap.get(keyUrl) != null) {
            return true;
        }
        return false;
    }

    /**
     * Each tracked call that is not already cancelled gets cancelled. The map is then cleared even
     * if the loop threw.
     */
    public void cancelAllRequest() {
        try {
            if (null != mOkHttpCallMap) {
                for (String keyUrl : mOkHttpCallMap.keySet()) {
                    Call call = mOkHttpCallMap.get(keyUrl);
                    if (null != call && !call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != mOkHttpCallMap) {
            mOkHttpCallMap.clear();
        }
    }

}
