/*
 * Plain holder for one menu row: id, title or title resource name, icon and color with normal and
 * selected variants, a badge count kept as text, a pin flag, an optional third icon with its
 * parameter, an arrow flag and an app code.
 */
package com.velnevik.sdktools.entity;

public class JQMenuItem {

	public String id;// id

	public String titleResIdName;

	public String color;// 颜色

	public String iconName;// icon名称

	public String num; // 右上角的消息数目

	public boolean check;// 是否置顶

	public String norColor;

	public String norIconName;

	public String selColor;

	public String selIconName;

	public String optionalType;//第三个icon类型

    public String  optionalPara; //第三个icon参数

    public boolean  showNext;  //是否展示箭头

    public String appCode;

	public String title;

	public JQMenuItem() {
		super();
	}

	/**
	 * Fields not passed here stay null or false.
	 */
	public JQMenuItem(String id, String title, String iconName, String color) {
		super();
		this.id = id;
		this.iconName = iconName;
		this.color = color;
		this.title = title;
	}

	public JQMenuItem(String id,String title,String titleResIdName,String iconName,String color,boolean showNext) {
		super();
		this.id = id;
		this.iconName = iconName;
		this.titleResIdName = titleResIdName;
		this.color = color;
		this.title = title;
		this.showNext = showNext;
	}

	/**
	 * Same as the six-argument form plus optionalType, which comes last after showNext.
	 */
	public JQMenuItem(String id,String title,String titleResIdName,String iconName,String color,boolean showNext,String optionalType) {
		super();
		this.id = id;
		this.iconName = iconName;
		this.titleResIdName = titleResIdName;
		this.color = color;
		this.title = title;
		this.optionalType = optionalType;
		this.showNext = showNext;
	}
}
