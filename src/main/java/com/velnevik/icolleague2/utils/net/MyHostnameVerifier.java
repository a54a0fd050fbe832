package com.velnevik.icolleague2.utils.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 不校验主机名：与 MyTrustManager 一起在未开启 SSL_VERIFY 时使用
 */
public class MyHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
