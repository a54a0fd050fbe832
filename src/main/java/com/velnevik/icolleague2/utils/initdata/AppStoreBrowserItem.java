package com.velnevik.icolleague2.utils.initdata;

/**
 * 应用中心内嵌浏览器项
 */
public class AppStoreBrowserItem {
	public String appCode;
	public String appName;
	public String url;
	public String type;
	public boolean untunnel;
	public int browserHeight;
}
