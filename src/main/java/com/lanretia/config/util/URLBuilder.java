package com.lanretia.config.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.config.EMMConfig;

/**
 * 拼出 EMM 接口的根地址：协议://serverip:serverport。
 * serverip 自带协议（http:// 或 https://）时按其协议；否则开启证书校验（SSL_VERIFY）时用 https，未开启用 http。
 */
public class URLBuilder {

    public static String buildURL(Context context) {
        String host = EMMConfig.getConfig(context, "serverip").trim();
        String port = EMMConfig.getConfig(context, "serverport").trim();
        String scheme;
        if (host.startsWith("https://") || host.startsWith("http://")) {
            int index = host.indexOf("://") + 3;
            scheme = host.substring(0, index);
            host = host.substring(index);
        } else {
            scheme = EMMInitSettingUtil.getInstance().getInitSettings().isSslVerify() ? "https://" : "http://";
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        // 地址里已带端口时不再追加
        if (!TextUtils.isEmpty(port) && host.indexOf(':') < 0) {
            return scheme + host + ":" + port;
        }
        return scheme + host;
    }
}
