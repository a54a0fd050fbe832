package com.lanretia.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanretia.browser.callback.EMMWebViewCallback;
import com.lanretia.browser.proxy.EMMProxy;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;

import java.util.Map;

/**
 * 安全浏览器的网页：http(s) 地址经设置的代理改写后加载；从左边缘向右滑动时回调 onLeftSilde
 */
public class EMMWebView extends WebView {

    /** 视为从左边缘开始的距离(px) */
    private static final int EDGE = 40;
    /** 视为滑动的最小距离(px) */
    private static final int SWIPE = 150;

    private EMMWebViewSettings emmSettings;
    private float downX = -1;
    private float downY;

    public EMMWebView(Context context) {
        super(context);
    }

    public EMMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EMMWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized EMMWebViewSettings getEMMSettings() {
        if (emmSettings == null) {
            emmSettings = new EMMWebViewSettings(EMMPolicyDataUtil.isDisableH5Download(getContext()));
        }
        return emmSettings;
    }

    /**
     * 初始化网页设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initialize() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setTextZoom(100);
        settings.setCacheMode(getEMMSettings().isNocache() ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setUserAgentString("JQEMMSafeBrowser " + settings.getUserAgentString());
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge_");
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(formatUrl(url));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(formatUrl(url), additionalHttpHeaders);
    }

    private String formatUrl(String url) {
        EMMProxy proxy = getEMMSettings().getProxy();
        if (proxy != null && url != null && url.startsWith("http")) {
            return proxy.formatUrl(url);
        }
        return url;
    }

    /**
     * 能后退时后退，否则回调 onFinish
     */
    public void goBackOrFinish(EMMWebViewCallback callback) {
        if (canGoBack()) {
            goBack();
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX() <= EDGE ? event.getX() : -1;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downX >= 0 && event.getX() - downX > SWIPE
                        && Math.abs(event.getY() - downY) < event.getX() - downX
                        && getEMMSettings().getTouchEventCallback() != null) {
                    getEMMSettings().getTouchEventCallback().onLeftSilde();
                }
                downX = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
