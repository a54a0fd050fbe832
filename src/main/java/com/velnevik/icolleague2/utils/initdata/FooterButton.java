package com.velnevik.icolleague2.utils.initdata;

/**
 * 我的页面底部按钮
 */
public class FooterButton {
	public String id;
	public String title;
}
