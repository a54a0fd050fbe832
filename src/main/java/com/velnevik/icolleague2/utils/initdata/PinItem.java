package com.velnevik.icolleague2.utils.initdata;

/**
 * 解锁方式项
 */
public class PinItem {
	public String id;
	public String name;
	public String defaultValue;
	public String apiUrl;
}
