package com.velnevik.icolleague2.view;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.velnevik.icolleague2.base.WebViewActivity;
import com.velnevik.icolleague2.utils.context.ICContext;

/**
 * 聊天消息中的链接：网址在应用内打开（有应用商店模块时用其浏览器，否则用内置 WebViewActivity），
 * 其它链接（电话、邮件等）交给系统处理
 */
public class MessageSpanURL extends URLSpan {

    private final Context mContext;

    public MessageSpanURL(Context context, String url) {
        super(url);
        this.mContext = context;
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (url == null) {
            return;
        }
        if (!url.startsWith("http") && !url.startsWith("www.")) {
            super.onClick(widget);
            return;
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        if (ICContext.getInstance().getAppStoreController() != null) {
            Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(mContext,
                    url, "", "", "4", "");
            mContext.startActivity(intent);
        } else {
            WebViewActivity.launch(mContext, url);
        }
    }
}
