package com.lanretia.browser.proxy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanretia.browser.callback.EMMProxyInitCallback;
import com.lanretia.local.proxy.EMMHttpLocalProxyServer;

import java.util.Map;

/**
 * 应用层网关代理：在本机启动 http 代理（EMMHttpLocalProxyServer），页面经它转发到网关，
 * 网关按转发关键字（参数 "key"）找到内网应用
 */
public class EMMApplicationLayerProxy extends EMMProxy {

    /** 本地代理启动失败 */
    public static final int ERROR_LOCAL_PROXY = 10001;

    private EMMHttpLocalProxyServer server;

    @Override
    public void initialize(Context context, String appCode, Map<String, Object> params, EMMProxyInitCallback callback) {
        close();
        Object key = params == null ? null : params.get("key");
        server = TextUtils.isEmpty(appCode) ? new EMMHttpLocalProxyServer(context, key == null ? "" : key.toString())
                : new EMMHttpLocalProxyServer(context, appCode, key == null ? "" : key.toString());
        if (server.init() && server.getLocalPort() > 0) {
            callback.onSuccess();
        } else {
            server = null;
            callback.onFailure(ERROR_LOCAL_PROXY, "local proxy init failed");
        }
    }

    /**
     * http(s)://主机[:端口]/路径 → http://127.0.0.1:本地端口/路径
     */
    @Override
    public String formatUrl(String url) {
        if (server == null || server.getLocalPort() <= 0 || TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if ("127.0.0.1".equals(uri.getHost())) {
            return url;
        }
        String rest = url.substring(url.indexOf(uri.getAuthority()) + uri.getAuthority().length());
        return "http://127.0.0.1:" + server.getLocalPort() + rest;
    }

    @Override
    public void close() {
        if (server != null) {
            server.destroy();
            server = null;
        }
    }
}
