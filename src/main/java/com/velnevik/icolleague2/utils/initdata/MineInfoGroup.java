package com.velnevik.icolleague2.utils.initdata;

import java.util.List;

/**
 * 联系人详情信息分组
 */
public class MineInfoGroup {
	public String name;
	public List<ContactsInfoItem> contactsInfoItems;
}
