/*
 * Creates HttpsURLConnection objects whose TLS setup depends on isSSLVerify in JQPushOptionConfig.
 * When the flag is true, each connection gets a TLSSocketFactory wrapping KeyPinStore's
 * SSLContext, plus a hostname verifier that matches the leaf certificate's CN, with one-label
 * wildcards. When the flag was false at construction, initHttps builds a socket factory and
 * verifier from the inner trust manager and verifier classes, and connections use those. The
 * WebView variant builds that pair anew on every call, whatever the flag. One shared instance is
 * created when the class loads.
 */
package com.velnevik.icolleague2.push.http;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.velnevik.icolleague2.push.util.JQPushSettingUtil;
import com.velnevik.icolleague2.utils.net.KeyPinStore;
import com.velnevik.sdktools.net.core.JQHttpsConnectioFactory;

import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * Https请求连接工厂
 */
public class HttpsConnectioFactory {
    public static final String TAG = "HttpsFactory";


    /**
     * Created eagerly; getInstance rebuilds it only if the field has been set to null.
     */
    public static HttpsConnectioFactory instance = new HttpsConnectioFactory();

    /** 不校验证书时本工厂的连接所用，不设为全局默认 */
    private SSLSocketFactory trustAllFactory;
    private HostnameVerifier allHostsValid;

    /**
     * initHttps runs only here, so the flag's value when the singleton is first created decides
     * whether trustAllFactory exists.
     */
    private HttpsConnectioFactory() {
        initHttps();
    }

    /**
     * 设置https证书校验
     */
    public void initHttps() {
        try {
            boolean isVerfy = JQPushSettingUtil.getInstance().getJqPushOptionConfig().isSSLVerify();
            // When verification is on, both fields stay null and only the per-call pinned path
            // below can apply.
            if (!isVerfy) {
                // Create a trust manager that does not validate certificate chains
                X509TrustManager[] trustAllCerts = new X509TrustManager[]{new HttpsX509TrustManager()};
                allHostsValid = new HttpsHostnameVerifier();

                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new SecureRandom());
                // If SSLContext setup throws, allHostsValid may be set while trustAllFactory stays
                // null. createHttpsConnection only uses the pair when trustAllFactory is non-null.
                if (null != sc) {
                    trustAllFactory = sc.getSocketFactory();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static HttpsConnectioFactory getInstance() {
        if (null == instance) {
            instance = new HttpsConnectioFactory();
        }
        return instance;
    }

    /**
     * 创建Https连接对象
     *
     * @param context
     * @param urlString
     * @param method
     * @return
     * @throws Exception
     */
    public HttpsURLConnection createHttpsConnection(Context context, String urlString, String method) throws Exception {

        //如果时post方式则只对请求url编码
        String reuestUrl = urlString;
        // For POST the whole URL goes through Uri.encode, which keeps letters, digits and the
        // listed characters and percent-encodes the rest: a space becomes "%20". Because "%" is in
        // the list, existing escapes are not encoded twice. GET URLs are used exactly as given.
        if ("POST".equals(method.toUpperCase())) {
            reuestUrl = Uri.encode(urlString, "@#&=*+-_.,:!?()/~'%");
        }
        URL url = new URL(reuestUrl);
        // The cast requires an https URL; an http URL throws ClassCastException to the caller.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

        TLSSocketFactory tlsSocketFactory = null;
        try {
            // The flag is re-read on every call. If KeyPinStore or TLSSocketFactory setup throws,
            // the error is printed and tlsSocketFactory stays null, so the else-if branch is
            // tried.
            boolean isVerfy = JQPushSettingUtil.getInstance().getJqPushOptionConfig().isSSLVerify();
            if (isVerfy) {
                SSLSocketFactory sslSocketFactory = KeyPinStore.getInstance(context).getContext().getSocketFactory();
                tlsSocketFactory = new TLSSocketFactory(sslSocketFactory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Precedence: the pinned factory first, then the initHttps fallback; otherwise the
        // connection keeps the platform defaults.
        if (tlsSocketFactory != null) {
            //校验证书
            conn.setSSLSocketFactory(tlsSocketFactory);
            conn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    try {
                        Log.i("HttpsConnectioFactory", "----hostname:" + hostname);
                        //method1:验证 证书数据中的（hostname）域名
                        String peerHost = session.getPeerHost();
                        //校验证书信息
                        X509Certificate[] certs = (X509Certificate[]) session.getPeerCertificates();

                        // Only certs[0], the peer's own certificate, is examined; an empty array
                        // ends in false.
                        if (certs.length > 0) {
                            X509Certificate cert = certs[0];
                            X500Principal subjectX500Principal = cert.getSubjectX500Principal();
                            String name = subjectX500Principal.getName();
                            String[] str = JQHttpsConnectioFactory.splitRdns(name);
                            for (String s : str) {
                                Log.i("HttpsConnectioFactory", "----str:" + s + " ," + peerHost);
                                // Only RDN entries beginning with "CN" are compared; others such
                                // as O or OU are skipped.
                                if (!s.startsWith("CN")) {
                                    continue;
                                }
                                // The exact match ignores case: host "Api.Example.com" matches
                                // "CN=api.example.com".
                                if (s.equalsIgnoreCase("CN=" + hostname)) {
                                    return true;
                                }

                                // A wildcard covers one leading label. With "CN=*.example.com",
                                // host "api.example.com" has its dot at index 3 and suffix
                                // "example.com", so it matches. "a.b.example.com" gives
                                // "b.example.com" and fails, and "example.com" gives "com" and
                                // fails.
                                if (s.startsWith("CN=*.")) {
                                    String replace = s.replace("CN=*.", "");
                                    int dot = hostname.indexOf('.');
                                    if (dot > 0 && hostname.substring(dot + 1).equalsIgnoreCase(replace)) {
                                        return true;
                                    }
                                }
                            }
                        }

                        // No CN entry matched; subject alternative names are not consulted here.
                        return false;
                    } catch (SSLPeerUnverifiedException e) {
                        // getPeerCertificates throws when the peer is unverified, and that case
                        // also ends in false.
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        } else if (trustAllFactory != null) {
            // Reached only when initHttps built the fallback, which requires the flag to have been
            // false when the singleton was created.
            conn.setSSLSocketFactory(trustAllFactory);
            conn.setHostnameVerifier(allHostsValid);
        }

        return conn;
    }

    /**
     * 创建Https连接对象
     *
     * @param context
     * @param urlString
     * @param method
     * @return
     * @throws Exception
     */
    public HttpsURLConnection createHttpsConnectionForWebView(Context context, String urlString, String method) throws Exception {

        // These locals shadow the fields, so this method builds its own pair regardless of
        // isSSLVerify or initHttps.
        SSLSocketFactory trustAllFactory = null;
        HostnameVerifier allHostsValid = null;
        try {
            // Create a trust manager that does not validate certificate chains
            X509TrustManager[] trustAllCerts = new X509TrustManager[]{new HttpsX509TrustManager()};
            allHostsValid = new HttpsHostnameVerifier();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            if (null != sc) {
                trustAllFactory = sc.getSocketFactory();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String reuestUrl = urlString;
        // Applies the same POST-only URL encoding as createHttpsConnection.
        if ("POST".equals(method.toUpperCase())) {
            reuestUrl = Uri.encode(urlString, "@#&=*+-_.,:!?()/~'%");
        }

        URL url = new URL(reuestUrl);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        if (trustAllFactory != null) {
            conn.setSSLSocketFactory(trustAllFactory);
            conn.setHostnameVerifier(allHostsValid);
        }
        return conn;
    }

    /**
     * Non-static inner class, so each instance references the enclosing factory. It returns true
     * for every hostname and is installed only by the two fallback paths.
     */
    public class HttpsHostnameVerifier implements HostnameVerifier {

        HttpsHostnameVerifier() {
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * Its check methods are empty and getAcceptedIssuers returns null. It is used only in the
     * SSLContext.init calls of the fallback paths.
     */
    public class HttpsX509TrustManager implements X509TrustManager {

        HttpsX509TrustManager() {
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }


}
