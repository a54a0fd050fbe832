/*
 * Builds HttpsURLConnection objects that trust the certificates gathered by JQKeyPinStore and
 * check the server host name. createHttpsConnection opens the connection and installs a
 * JQTLSSocketFactory wrapped around the socket factory of the pinned SSLContext. It also sets a
 * verifier that first asks the platform default verifier. If that refuses, it compares the CN
 * entries of the leaf certificate with the host, using splitRdns and matchesCommonName.
 */
package com.velnevik.sdktools.net.core;

import android.content.Context;
import android.net.Uri;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * Https 连接工厂
 */
public class JQHttpsConnectioFactory {

    public static final String TAG = "HttpsFactory";
    /**
     * The instance is created when the class loads, so getInstance normally just returns it. The
     * null check only matters if this public field is reset.
     */
    public static JQHttpsConnectioFactory instance = new JQHttpsConnectioFactory();

    private JQHttpsConnectioFactory() {
        initHttps();
    }

    public static JQHttpsConnectioFactory getInstance(){
        if(instance == null){
            instance = new JQHttpsConnectioFactory();
        }
        return instance;
    }

    public void initHttps() {
    }

    /**
     * 创建 Https 连接
     *
     * @param context Context
     * @param url     请求 url
     * @param method  请求方式
     * @return
     * @throws Exception
     */
    public HttpsURLConnection createHttpsConnection(Context context, String url, String method) throws Exception {

        // method is upper-cased before the comparison, so it must not be null. Only POST URLs are
        // percent-encoded, and the characters in the second argument are kept literal so
        // separators such as ':', '/', '?', '&' and '=' survive.
        if("POST".equals(method.toUpperCase())){//post请求
            url = Uri.encode(url,"@#&=*+-_.,:!?()/~'%");
        }
        URL urlS = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) urlS.openConnection();

        //解析证书，得到 SSLSocketFactory 对象
        SSLSocketFactory sslSocketFactory = JQKeyPinStore.getInstance().getSslContext(context).getSocketFactory();

        //设置 Tcp/Ip 的 TLS 连接协议
        conn.setSSLSocketFactory(new JQTLSSocketFactory(sslSocketFactory));

        //校验证书主机名
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                if (HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)) {
                    return true;
                }
                try {
                    // Only the first certificate, the server's own, is compared with the host
                    // name.
                    X509Certificate[] certs = (X509Certificate[]) sslSession.getPeerCertificates();
                    if (s == null || certs == null || certs.length == 0) {
                        return false;
                    }
                    X509Certificate cert = certs[0];
                    String dn = cert.getSubjectX500Principal().getName();
                    // The subject DN is split on unescaped commas and each "CN=" part is tried. A matching
                    // CN is still refused if the certificate is outside its validity period.
                    String[] ss = splitRdns(dn);
                    for (String str : ss) {
                        if (str.startsWith("CN=")) {//检查通用名
                            if (matchesCommonName(str.substring(3), s)) {
                                try {
                                    cert.checkValidity();//查看证书是否在有效期内
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return false;
                } catch (SSLPeerUnverifiedException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
        return conn;
    }

    /**
     * Splits an RFC 2253 DN on commas that are not escaped with a backslash.
     */
    public static String[] splitRdns(String dn) {
        // A backslash is copied together with the character after it, so "CN=a\,b,O=c" yields
        // "CN=a\,b" and "O=c". An empty dn yields a single empty string.
        List<String> parts = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dn.length(); i++) {
            char c = dn.charAt(i);
            if (c == '\\' && i + 1 < dn.length()) {
                sb.append(c).append(dn.charAt(++i));
            } else if (c == ',') {
                parts.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        parts.add(sb.toString());
        return parts.toArray(new String[0]);
    }

    /**
     * Matches exactly, ignoring case, or through a single-label wildcard. For the CN
     * "*.example.com" the suffix is ".example.com". So "api.example.com" matches because its
     * prefix "api" has no dot. "a.b.example.com" fails because its prefix is "a.b". "example.com"
     * fails because its prefix length is -1.
     */
    private static boolean matchesCommonName(String cn, String hostName) {
        if (cn.equalsIgnoreCase(hostName)) {
            return true;
        }
        if (cn.startsWith("*.") && cn.length() > 2) {
            String suffix = cn.substring(1);
            int prefixLength = hostName.length() - suffix.length();
            if (prefixLength > 0 && hostName.regionMatches(true, prefixLength, suffix, 0, suffix.length())) {
                return hostName.substring(0, prefixLength).indexOf('.') < 0;
            }
        }
        return false;
    }
}
