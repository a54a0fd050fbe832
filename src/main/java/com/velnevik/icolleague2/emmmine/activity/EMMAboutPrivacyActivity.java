package com.velnevik.icolleague2.emmmine.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.velnevik.icolleague2.base.BaseActivity;

/**
 * 关于 - 隐私政策：显示随应用发布的隐私政策页面 assets/privacy.html
 */
public class EMMAboutPrivacyActivity extends BaseActivity {

    private static final String PRIVACY_URL = "file:///android_asset/privacy.html";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(false);
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        mWebView.loadUrl(PRIVACY_URL);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
