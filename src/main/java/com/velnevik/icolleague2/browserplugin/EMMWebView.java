/*
 * A WebView that applies a fixed set of WebSettings when initialize is called, and holds a cookie
 * string and a string map for callers to read back. initialize must run before openQuickLoad or
 * startLoadWebImage, because both use the settings object it stores. setOpenQuickLoad must be
 * called before initialize, because setup reads the flag. With quick load on below KitKat, images
 * stay off until startLoadWebImage turns them on.
 */
package com.velnevik.icolleague2.browserplugin;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class EMMWebView extends WebView {

    //快速加载开关
    private boolean isOpenQuickLoad = false;
    /**
     * Created lazily by getTempMap; after setTempMap(null), the next get returns a fresh empty
     * map.
     */
    private Map<String, String> tempMap;
    /**
     * Held only as a string on this view; nothing here applies it to the page.
     */
    private String cookie;
    private WebSettings mWebSettings;

    public EMMWebView(Context context) {
        super(context);
    }

    public EMMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EMMWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Map<String, String> getTempMap() {
        if (tempMap == null) {
            tempMap = new HashMap<>();
        }
        return tempMap;
    }

    public void setTempMap(Map<String, String> tempMap) {
        this.tempMap = tempMap;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Overrides only to delegate to the superclass.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    //是否能够打开快速加载
    public void setOpenQuickLoad(boolean isOpenQuickLoad) {
        this.isOpenQuickLoad = isOpenQuickLoad;
    }

    /**
     * Passes textZoomSetting false, so text zoom is fixed at 100.
     */
    public void initialize() {
        initWebViewSettings();
    }

    /**
     * Passing true leaves text zoom at the WebView default instead of forcing 100.
     */
    public void initialize(boolean textZoomSetting) {
        initWebViewSettings(textZoomSetting);
    }

    private void initWebViewSettings() {
        initWebViewSettings(false);
    }

    private void initWebViewSettings(boolean textZoomSetting) {

        mWebSettings = getSettings();
        mWebSettings.setSavePassword(false);
        mWebSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            mWebSettings.setDomStorageEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            mWebSettings.setDatabaseEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            mWebSettings.setAppCacheEnabled(true);
            mWebSettings.setLoadWithOverviewMode(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setBuiltInZoomControls(true);
            String ua = mWebSettings.getUserAgentString();
            // Prefixes the default user agent. The last step of this method then puts more text in
            // front of this value.
            mWebSettings.setUserAgentString("JQEMMSafeBrowser " + ua);
        }

        // If getBooleanMetaDataByKey reports LOAD_CACHE as true, normal caching is used. Otherwise
        // LOAD_NO_CACHE makes each load skip the cache.
        if (AppManagerUtil.getBooleanMetaDataByKey(getContext(), "LOAD_CACHE")) {
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }


        mWebSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            mWebSettings.setGeolocationEnabled(true);
        }
        mWebSettings.setSupportZoom(true);
        // Reads the flag as it is now, so calling setOpenQuickLoad after initialize does not
        // affect this step.
        if (isOpenQuickLoad) {
            openQuickLoad();
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            removeJavascriptInterface("searchBoxJavaBridge_");
        }

        mWebSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Any exception from these two calls is ignored so the rest of the setup still runs.
        try {
            //防止file:///android_asset/file:///data/data/xx.xx/files 漏洞
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception ignored) {
        }

        if (!textZoomSetting) {
            //防止webview受系统字体影响
            mWebSettings.setTextZoom(100);
        }

        // 添加版本号，当前token等相关信息
        String origUA = mWebSettings.getUserAgentString();
        // The final agent is "icversion=<versionName>;icolleague(<token>)" followed directly by
        // the earlier agent with no separator, e.g. "…icolleague(<token>)JQEMMSafeBrowser <default
        // agent>". The token is read only here, so a later token change shows up only after
        // initialize runs again.
        String curUA = "icversion=" + PackageUtils.getVersionName(getContext()) + ";icolleague("
                + CacheUtil.getInstance().getToken() + ")" + origUA;
        mWebSettings.setUserAgentString(curUA);
    }

    /**
     * On KitKat and later, images still load automatically. Below it, automatic image loading is
     * off until startLoadWebImage is called.
     */
    public void openQuickLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            mWebSettings.setLoadsImagesAutomatically(false);
        }
    }

    /**
     * Acts only when quick load is on, and turns automatic image loading back on if it was off. It
     * needs mWebSettings, which is set only by initialize.
     */
    public void startLoadWebImage() {
        if (isOpenQuickLoad) {
            if (!mWebSettings.getLoadsImagesAutomatically()) {
                mWebSettings.setLoadsImagesAutomatically(true);
            }
        }
    }
}
