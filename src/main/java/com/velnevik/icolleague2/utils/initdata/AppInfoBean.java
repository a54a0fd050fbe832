package com.velnevik.icolleague2.utils.initdata;

/**
 * <app loginType type>
 */
public class AppInfoBean {
	public String loginType;
	public String type;
}
