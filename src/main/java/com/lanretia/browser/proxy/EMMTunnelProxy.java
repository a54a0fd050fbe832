package com.lanretia.browser.proxy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanretia.browser.callback.EMMProxyInitCallback;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.entity.GatewayConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 隧道代理：参数 "key" 为业务名数组、"type" 为对应的协议数组；
 * 页面访问这些业务服务器（或映射到它们的域名）时改写为隧道在本机的端口
 */
public class EMMTunnelProxy extends EMMProxy {

    /** 隧道未认证 */
    public static final int ERROR_TUNNEL_NOT_AUTH = 10005;
    /** 没有可用的业务配置 */
    public static final int ERROR_NO_BUSINESS = 7001;

    /** 服务器 ip:端口 → 本机端口 */
    private final Map<String, Integer> redirects = new HashMap<String, Integer>();

    @Override
    public void initialize(Context context, String appCode, Map<String, Object> params, EMMProxyInitCallback callback) {
        redirects.clear();
        if (!AppTunnelUtil.isAuthSuccess()) {
            callback.onFailure(ERROR_TUNNEL_NOT_AUTH, "tunnel not authenticated");
            return;
        }
        Object keys = params == null ? null : params.get("key");
        if (keys instanceof String[]) {
            for (String business : (String[]) keys) {
                GatewayConfig config = business == null ? null : AppTunnelUtil.getConfigMap().get(business);
                if (config == null) {
                    continue;
                }
                AppTunnelUtil.startBusinessProxy(business);
                String serverUrl = config.getServerIP() + ":" + config.getServerPort();
                int port = AppTunnelUtil.getBusinessBindPortByUrl(serverUrl);
                if (port > 0) {
                    redirects.put(serverUrl, port);
                }
            }
        }
        if (redirects.isEmpty()) {
            callback.onFailure(ERROR_NO_BUSINESS, "no tunnel business");
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public String formatUrl(String url) {
        if (redirects.isEmpty() || TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return url;
        }
        int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        Map<String, String> domains = AppTunnelUtil.getDomainConfig();
        String ip = domains != null && domains.containsKey(host) ? domains.get(host) : host;
        Integer localPort = redirects.get(ip + ":" + port);
        if (localPort == null) {
            return url;
        }
        String rest = url.substring(url.indexOf(uri.getAuthority()) + uri.getAuthority().length());
        return uri.getScheme() + "://127.0.0.1:" + localPort + rest;
    }

    @Override
    public void close() {
        redirects.clear();
    }
}
