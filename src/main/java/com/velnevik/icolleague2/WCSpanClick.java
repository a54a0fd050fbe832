/*
 * Callback that receives the URL and source object of a tapped span.
 */
package com.velnevik.icolleague2;

/**
 * 自定义点击事件
 *
 */
public interface WCSpanClick {
    void spannableStringClick(String url, Object source);
}
