package com.velnevik.icolleague2;

/**
 * 文字中可点击部分（链接、@人等）的点击回调
 */
public interface BaseSpanClick {
    void spannableStringClick(String type, Object data);
}
