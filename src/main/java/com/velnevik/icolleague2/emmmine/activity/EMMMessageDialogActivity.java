package com.velnevik.icolleague2.emmmine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * EMM 消息弹窗页面：显示消息标题和内容。
 * 消息格式 type：2 富文本（html），3 链接（内容为网址，在页面中打开），其他为纯文本。
 */
public class EMMMessageDialogActivity extends BaseActivity {

    private WebView mWebView;

    /**
     * @param newTask 从非页面的 context 启动时为 true
     */
    public static void launch(Context context, String title, String content, String type, boolean newTask) {
        Intent intent = new Intent(context, EMMMessageDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("type", type);
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        String type = getIntent().getStringExtra("type");

        int padding = DisplayUtil.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleTv = new TextView(this);
        titleTv.setTextSize(18);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setText(title);
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleTv);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        if ("2".equals(type) || "3".equals(type)) {
            mWebView = new WebView(this);
            mWebView.setWebViewClient(new WebViewClient());
            if ("3".equals(type)) {
                mWebView.loadUrl(content);
            } else {
                mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
            root.addView(mWebView, contentParams);
        } else {
            ScrollView scrollView = new ScrollView(this);
            TextView contentTv = new TextView(this);
            contentTv.setPadding(0, padding / 2, 0, padding / 2);
            contentTv.setText(content);
            scrollView.addView(contentTv);
            root.addView(scrollView, contentParams);
        }

        Button sureBtn = new Button(this);
        sureBtn.setText(R.string.sure);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(sureBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
