package com.velnevik.icolleague2.utils.initdata;

/**
 * “更多”菜单项
 */
public class MoreMenuItemBean {
	public String id;
	public String name;
	public String textColor;
	public String iconIdName;

	public MoreMenuItemBean() {
	}

	public MoreMenuItemBean(String id, String name, String textColor, String iconIdName) {
		this.id = id;
		this.name = name;
		this.textColor = textColor;
		this.iconIdName = iconIdName;
	}
}
