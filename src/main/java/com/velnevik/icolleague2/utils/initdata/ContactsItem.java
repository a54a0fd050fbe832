package com.velnevik.icolleague2.utils.initdata;

/**
 * 通讯录菜单项
 */
public class ContactsItem {
	public String id;
	public String title;
	public String norIconName;
	public String selIconName;
}
