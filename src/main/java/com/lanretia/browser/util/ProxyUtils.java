package com.lanretia.browser.util;

import com.lanretia.browser.EMMWebView;

/**
 * 浏览器代理的清理
 */
public class ProxyUtils {

    /**
     * 取消网页上的代理（之后的地址不再改写）
     */
    public static void clearProxy(EMMWebView webView) {
        if (webView != null) {
            webView.getEMMSettings().setProxy(null);
        }
    }
}
