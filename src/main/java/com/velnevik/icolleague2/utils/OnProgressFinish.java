package com.velnevik.icolleague2.utils;

/**
 * 页面加载进度结束的回调
 */
public interface OnProgressFinish {
    void onFinish();
}
