package com.lanretia.https.util;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Https 连接工厂：https 地址交给 emmmain.util.HttpsConnectioFactory（按 SSL_VERIFY 校验证书），
 * http 地址直接打开连接。
 */
public class HttpsConnectioFactory {

    private static HttpsConnectioFactory instance;

    private HttpsConnectioFactory() {
    }

    public static synchronized HttpsConnectioFactory getInstance() {
        if (instance == null) {
            instance = new HttpsConnectioFactory();
        }
        return instance;
    }

    public HttpURLConnection createHttpsConnection(Context context, String urlPath, String method) throws Exception {
        if (urlPath.startsWith("https://")) {
            return com.velnevik.icolleague2.emmmain.util.HttpsConnectioFactory.getInstance()
                    .createHttpsConnection(context, urlPath, method, RequestUtil.isSslVerify(context));
        }
        return (HttpURLConnection) new URL(urlPath).openConnection();
    }
}
