/*
 * Shows HTML text passed in the intent in a WebView with JavaScript enabled. setData first
 * un-escapes common HTML entities and turns line breaks into <br>. It then configures the WebView,
 * either hides the title bar or shows a back button, and loads the string directly. The WebView
 * refuses empty, intent: and file: navigations, and it is torn down in onDestroy.
 */
package com.velnevik.icolleague2.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnevik.icolleague2.utils.BaseUtil;

public class BaseReadHtmlTextActivity extends BaseActivity {

    private WebView webView;
    private String txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_html_txt);
        initView();
        setData();
    }

    public static void launch(Context context, String name, String text) {
        Intent intent = new Intent(context, BaseReadHtmlTextActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("name", name);
        intent.putExtra("txt", text);
        context.startActivity(intent);
    }

    /**
     * @param hide 隐藏标题栏，即不可返回
     * */
    public static void launch(Context context, String name, String text, boolean hide) {
        Intent intent = new Intent(context, BaseReadHtmlTextActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("name", name);
        intent.putExtra("txt", text);
        // With hide true, setData removes the top layout, so the screen has no title bar or back
        // button.
        intent.putExtra("hide", hide);
        context.startActivity(intent);
    }

    private void initWebViewSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultFontSize(18);
        //修改UA
        String ua = webSettings.getUserAgentString();
        // The prefix is added in front of the WebView's existing user agent rather than replacing
        // it.
        ua = "JQEMMSafeBrowser " + ua;
        webSettings.setUserAgentString(ua);
        //隐藏部分WebView中的系统隐藏接口
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        //允许javaScript执行
        webSettings.setJavaScriptEnabled(true);
        //不允许在file域中执行JavaScript脚本
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        //禁止JavaScript从file域读取数据
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //支持缩放
        webSettings.setSupportZoom(true);
        //关闭密码保存提醒功能
        webSettings.setSavePassword(false);

        // Returning true cancels the navigation. Empty URLs and intent:/file: schemes are blocked,
        // and all other URLs go to the default handling.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                //屏蔽隐藏危险的scheme
                if(url.startsWith("intent:") || url.startsWith("file:")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void setData() {
        txt = getIntent().getStringExtra("txt");
        if (!TextUtils.isEmpty(txt)) {//公告回显加slash导致
            // &amp; is decoded after &lt; and &gt;, so "&amp;lt;" becomes "&lt;", which the page
            // then shows as a literal "<" instead of a tag.
            txt = txt.replaceAll("&nbsp;", " ");
            txt = txt.replaceAll("&lt;", "<");
            txt = txt.replaceAll("&gt;", ">");
            txt = txt.replaceAll("&amp;", "&");
            txt = txt.replaceAll("&quot;", "\"");
            txt = txt.replaceAll("&apos;", "'");
        }
        String title = getIntent().getStringExtra("name");
        boolean hide = getIntent().getBooleanExtra("hide", false);
        setTitle(title);
        // Settings are applied before loadData below, so the page is loaded with them in place.
        initWebViewSettings();
        if (hide) {
            findViewById(R.id.topLayout).setVisibility(View.GONE);
        } else {
            showBackButton();
        }
        txt = BaseUtil.getFormatUserToName(txt);
        // "\n" is replaced before "\r", so a Windows "\r\n" ends up as two <br> tags.
        txt = txt.replaceAll("\n", "<br>");
        txt = txt.replaceAll("\r", "<br>");
        webView.loadData(txt, "text/html; charset=UTF-8", null);
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared and the view destroyed and nulled first. The decor views are then
        // removed before super.onDestroy() runs.
        if (webView != null) {
            webView.clearCache(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.onDestroy();
    }
}
