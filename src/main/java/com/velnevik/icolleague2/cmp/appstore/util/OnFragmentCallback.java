package com.velnevik.icolleague2.cmp.appstore.util;

/**
 * 消息列表（按应用）点击某个应用后，通知宿主切换到该应用的消息
 */
public interface OnFragmentCallback {

	void changeByAppcode(String appCode, String appName);
}
