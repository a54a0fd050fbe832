package com.velnevik.icolleague2.utils.initdata;

/**
 * 收藏分类
 */
public class CollectionTypeBean {
	public String id;
	public String title;
	public String icon;
}
