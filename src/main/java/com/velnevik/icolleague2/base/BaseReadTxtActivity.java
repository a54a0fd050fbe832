/*
 * Shows HTML content passed in the intent in a WebView with a back button. It blocks long-press
 * and blocks empty, intent: and file: navigations. JavaScript is not enabled here, unlike
 * BaseReadHtmlTextActivity, and the content is loaded without any entity or line-break conversion.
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

public class BaseReadTxtActivity extends BaseActivity {

    private WebView webView;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_read_txt);
        showBackButton();
        initView();
        setData();
        initListener();
    }

    private void initListener() {
        //屏蔽长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public static void launch(Context context,String title,String content) {
        Intent intent = new Intent(context, BaseReadTxtActivity.class);
        // Extras are added only when non-empty, so an empty title or content reads back as null in
        // setData.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("name", title);
        }
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        context.startActivity(intent);
    }

    private void initWebViewSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultFontSize(16);
        //禁止JavaScript从file域读取数据
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.getUserAgentString();
        //关闭密码保存提醒功能
        webSettings.setSavePassword(false);

        //隐藏部分WebView中的系统隐藏接口
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // Returning true cancels the navigation for empty URLs and for intent:/file: schemes. All
        // other URLs go to the default handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                //屏蔽隐藏危险的scheme
                if (url.startsWith("intent:") || url.startsWith("file:")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void setData() {
        content = getIntent().getStringExtra("content");
        String title = getIntent().getStringExtra("name");
        // The title is applied only when present, so an empty one leaves the activity's default
        // title in place.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        initWebViewSettings();
        webView.loadData(content,"text/html; charset=UTF-8", null);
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
