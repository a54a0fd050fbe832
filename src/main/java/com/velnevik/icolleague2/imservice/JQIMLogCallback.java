package com.velnevik.icolleague2.imservice;

/**
 * IM 日志输出回调
 */
public interface JQIMLogCallback {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg);

    void w(String tag, String msg);
}
