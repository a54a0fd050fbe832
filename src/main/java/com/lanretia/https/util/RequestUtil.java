package com.lanretia.https.util;

import android.content.Context;

import com.google.gson.Gson;
import com.lanretia.base.util.EMMInitSettingUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * EMM 网络请求通用工具类。拼参数、读返回流、取文件名沿用 emmmain.util.RequestUtil，
 * 这里补充连接初始化（按初始化设置校验证书）与 json 解析。
 */
public class RequestUtil extends com.velnevik.icolleague2.emmmain.util.RequestUtil {

    /**
     * 建立连接，time 为 0 时使用默认超时(120秒)
     */
    public static HttpURLConnection init(Context context, String urlPath, String method, int time) throws Exception {
        return init(context, urlPath, method, time, isSslVerify(context));
    }

    /**
     * 供浏览器附件下载使用的连接，不做证书固定
     */
    public static HttpURLConnection initForWebView(Context context, String urlPath, String method) throws Exception {
        HttpURLConnection urc;
        if (urlPath.startsWith("https://")) {
            urc = com.velnevik.icolleague2.emmmain.util.HttpsConnectioFactory.getInstance()
                    .createHttpsConnectionForWebView(context, urlPath, method);
        } else {
            urc = (HttpURLConnection) new URL(urlPath).openConnection();
        }
        urc.setConnectTimeout(1000 * 120);
        urc.setReadTimeout(1000 * 120);
        if ("post".equals(method.toLowerCase())) {
            urc.setDoInput(true);
            urc.setDoOutput(true);
        }
        urc.setRequestMethod(method);
        urc.setUseCaches(false);
        return urc;
    }

    /**
     * 把返回的 json 解析为对应的实体，解析失败返回 null
     */
    public static <T> T parseData(Class<T> clazz, String json) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 是否校验服务端证书（初始化时由清单 meta-data SSL_VERIFY 设置）
     */
    static boolean isSslVerify(Context context) {
        return EMMInitSettingUtil.getInstance().getInitSettings().isSslVerify();
    }
}
