package com.velnevik.icolleague2.browserplugin;

/**
 * 浏览器内网页能否后退的回调，用于显示/隐藏返回按钮
 */
public interface ICPluginBackInterface {

    void showBack(boolean isShow);
}
