package com.velnevik.icolleague2.utils.initdata;

import java.util.List;

/**
 * 我的页面菜单分组
 */
public class MineMenuGroup {
	public String name;
	public List<MenuItem> menuItems;
}
