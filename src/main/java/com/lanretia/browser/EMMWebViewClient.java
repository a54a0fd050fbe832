package com.lanretia.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretia.browser.proxy.EMMProxy;
import com.lanretia.log.DebugLogger;

/**
 * 安全浏览器的 WebViewClient：处理 js 插件调用、系统链接（电话、短信、邮件、地图），经代理加载 http(s) 地址；
 * http 认证与加载出错交给浏览器容器
 */
public class EMMWebViewClient extends WebViewClient {

    private final EMMJSPluginManager jsManager;
    private final Activity activity;

    public EMMWebViewClient(EMMJSPluginManager jsManager, Activity activity) {
        this.jsManager = jsManager;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("intent:") || url.startsWith("file:")) {
            return true;
        }
        if (jsManager.conversionLink(url) || jsManager.conversionICLink(url)) {
            return true;
        }
        if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                DebugLogger.log(3, "EMMWebViewClient", "open " + url, e);
            }
            return true;
        }
        if (url.startsWith("http") && view instanceof EMMWebView) {
            EMMProxy proxy = ((EMMWebView) view).getEMMSettings().getProxy();
            if (proxy != null && !TextUtils.equals(proxy.formatUrl(url), url)) {
                view.loadUrl(url);
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null && view instanceof EMMWebView) {
            ((EMMWebView) view).getEMMSettings().setCookie(cookie);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        jsManager.getCtx().onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        jsManager.getCtx().onReceivedError(view, request, error);
    }

    /**
     * 证书校验失败的页面不加载
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        DebugLogger.log(3, "EMMWebViewClient", "ssl error:" + error);
        handler.cancel();
    }
}
