/*
 * Configures HTTPS for the whole process and opens HttpsURLConnection objects. Building the
 * singleton runs initHttps, which installs a default TLS socket factory and a default hostname
 * verifier that defers to the verifier in place when the class loaded. createHttpsConnection opens
 * a connection. When certificate validation is requested, it also gives that connection a socket
 * factory from KeyPinStore wrapped in TLSSocketFactory. It adds a verifier that requires the leaf
 * certificate's CN to match both hosts, either exactly or through a one-label wildcard.
 * createHttpsConnectionForWebView installs the same process defaults again before opening a plain
 * connection.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import com.velnevik.sdktools.net.core.JQHttpsConnectioFactory;

import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsConnectioFactory {

    public static final String TAG = "HttpsFactory";

    /**
     * This is captured during static initialization, before the instance field below runs
     * initHttps and replaces the default. If HttpsHostnameVerifier delegated to the replaced
     * default instead, it would end up calling itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Created eagerly at class load, so initHttps is applied once as soon as the class is used.
     */
    public static HttpsConnectioFactory instance = new HttpsConnectioFactory();


    private HttpsConnectioFactory() {
        initHttps();
    }

    /**
     * 初始化 https
     */
    public void initHttps() {
        // Null key and trust managers make SSLContext use the default ones. The factory and
        // verifier become defaults for every HttpsURLConnection opened afterwards, not only for
        // this class. Any failure is printed and the earlier defaults stay.
        try {
            HostnameVerifier hv = new HttpsHostnameVerifier();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            if (sc != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }
            HttpsURLConnection.setDefaultHostnameVerifier(hv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * 获取实例
     */
    public static HttpsConnectioFactory getInstance() {
        // Rebuilds the instance only if the public field was set to null, which also runs
        // initHttps again.
        if (instance == null) {
            instance = new HttpsConnectioFactory();
        }
        return instance;
    }

    public class HttpsX509TrustManager implements X509TrustManager {

        HttpsX509TrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

    /**
     * This hostname check is installed as the process default and adds no rule of its own.
     */
    public class HttpsHostnameVerifier implements HostnameVerifier {

        HttpsHostnameVerifier() {
        }

        @Override
        public boolean verify(String host, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(host, session);
        }

    }

    /**
     * 创建 https 连接，cerValidation 为 true 时校验证书的 CN 与主机名
     *
     * @throws Exception
     */
    public HttpsURLConnection createHttpsConnection(Context context, String urlPath, String method, boolean cerValidation) throws Exception {
        String tempUrlpath = urlPath;
        // Only POST URLs are percent-encoded. Uri.encode keeps the listed characters, so
        // separators such as /, ?, & and = and any existing % escapes survive while spaces and
        // non-ASCII characters are escaped. method must not be null.
        if ("POST".equals(method.toUpperCase())) {
            tempUrlpath = Uri.encode(urlPath, "@#&=*+-_.,:!?()/~'%");
        }
        URL url = new URL(tempUrlpath);
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        // Without cerValidation the connection keeps the process defaults set by initHttps, since
        // openConnection has not connected yet.
        if (cerValidation) {
            KeyPinStore keyPinStore = KeyPinStore.getInstance(context);
            SSLSocketFactory noSSLv3Factory = keyPinStore.getContext().getSocketFactory();
            httpsURLConnection.setSSLSocketFactory(new TLSSocketFactory(noSSLv3Factory));
            httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslsession) {
                    try {
                        Log.i("HttpsConnectioFactory", "----hostname:" + s);

                        String peerHost = sslsession.getPeerHost();
                        X509Certificate[] certs = (X509Certificate[]) sslsession.getPeerCertificates();
                        // Only the first certificate of the peer chain is examined. Its subject
                        // name is split by splitRdns and each piece starting with CN is tested.
                        if (certs != null && certs.length > 0) {
                            X509Certificate cer = certs[0];
                            String str = cer.getSubjectX500Principal().getName();
                            String[] kvArr = JQHttpsConnectioFactory.splitRdns(str);
                            for (String kv : kvArr) {
                                Log.i("HttpsConnectioFactory", "----str:" + kv + " ," + peerHost);
                                if (kv.startsWith("CN")) {
                                    // The requested name and the session's peer host must both
                                    // equal the CN, ignoring case; matching only one of them
                                    // fails.
                                    if (kv.equalsIgnoreCase("CN=" + s) && kv.equalsIgnoreCase("CN=" + peerHost)) {
                                        return true;
                                    } else if (kv.startsWith("CN=*.")) {
                                        // For CN=*.example.com this leaves example.com, and each
                                        // host must then have exactly one label in front of it.
                                        kv = kv.replace("CN=*.", "");
                                        if (matchesWildcard(s, kv) && matchesWildcard(peerHost, kv))
                                            return true;
                                    }
                                }
                            }
                        }
                    } catch (SSLPeerUnverifiedException e) {
                        e.printStackTrace();
                    }
                    // Reached when no CN matches, the chain is empty or the peer is unverified,
                    // and the connection then fails.
                    return false;
                }
            });
        }

        return httpsURLConnection;
    }

    /**
     * Example with domain example.com: the suffix is .example.com, 12 chars long. api.example.com
     * has length 15 and its first dot at 3, which equals 15 - 12, so it matches. a.b.example.com
     * has its first dot at 1, not 5, so it does not. example.com itself is too short.
     */
    private static boolean matchesWildcard(String host, String domain) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        String suffix = "." + domain.toLowerCase(Locale.US);
        return h.endsWith(suffix) && h.length() > suffix.length() && h.indexOf('.') == h.length() - suffix.length();
    }

    /**
     * 创建供 WebView 使用的 https 连接
     *
     * @throws Exception
     */
    public HttpsURLConnection createHttpsConnectionForWebView(Context context, String urlPath, String method) throws Exception {
        // Resets the process-wide defaults just as initHttps does; setup failures are printed and
        // ignored, while URL errors are thrown.
        try {
            HostnameVerifier hv = new HttpsHostnameVerifier();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            if (sc != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }
            HttpsURLConnection.setDefaultHostnameVerifier(hv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tempUrlpath = urlPath;
        if ("POST".equals(method.toUpperCase())) {
            tempUrlpath = Uri.encode(urlPath, "@#&=*+-_.,:!?()/~'%");
        }
        URL url = new URL(tempUrlpath);
        return (HttpsURLConnection) url.openConnection();
    }

}
