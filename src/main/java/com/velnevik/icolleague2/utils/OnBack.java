package com.velnevik.icolleague2.utils;

/**
 * 页面自行处理返回键：返回 true 表示已处理
 */
public interface OnBack {
    boolean onBackClick();
}
