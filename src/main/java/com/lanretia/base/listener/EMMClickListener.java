package com.lanretia.base.listener;

import android.content.DialogInterface;

/**
 * 对话框中链接的点击回调。
 */
public interface EMMClickListener {

    void clickLink(DialogInterface dialog, String title, String url);
}
