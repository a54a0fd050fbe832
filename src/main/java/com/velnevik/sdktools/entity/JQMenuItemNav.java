/*
 * Plain holder for one navigation tab: titles, icons and text colors for normal and selected
 * states, top bar look, default URL, entry, flags for scanner, watermark, top bar and default
 * display, plus a badge number and tab bar type. Constructors fill only the fields they take.
 */
package com.velnevik.sdktools.entity;

public class JQMenuItemNav {
	public String id;

	/**
	 * 标签名
	 */
	public String title;

	public String topTitle;

	public String version;

	public String tag;

	public String position;

	/**
	 * icon名称
	 */
	public String norIcon;

	public String preIcon;

	public String textNorColor;

	public String textSelColor;

	public String leftLogoIcon;

	public String selTitle;

	public String defaulturl;

	public String topBgColor;

	public String topTitleColor;

	public String icon;

	public String titleResIdName;

	public boolean hideTop;

	public String appCode;

	public boolean showScanner;

	public boolean showWaterMark;

	public boolean defaultShow;

	public String entry;

	public String showRedDocType;

	public int num;

	public String tabBarType;

	public JQMenuItemNav() {
		super();
	}

	public JQMenuItemNav(String id, String title) {
		super();
		this.id = id;
		this.title = title;
	}

	/**
	 * Six Strings: the icons come right after title, before the two text colors.
	 */
	public JQMenuItemNav(String id, String title,String norIcon,String preIcon,String textNorColor,String textSelColor) {
		super();
		this.id = id;
		this.title = title;
		this.norIcon = norIcon;
		this.preIcon = preIcon;
		this.textNorColor = textNorColor;
		this.textSelColor = textSelColor;
	}

	/**
	 * Five Strings: the third argument is titleResIdName, not an icon, so count the arguments
	 * before calling.
	 */
	public JQMenuItemNav(String id, String title, String titleResIdName, String textNorColor, String textSelColor) {
		super();
		this.id = id;
		this.title = title;
		this.titleResIdName = titleResIdName;
		this.textNorColor = textNorColor;
		this.textSelColor = textSelColor;
	}

	/**
	 * Seven Strings: the two icons come last here, unlike in the six-argument form.
	 */
	public JQMenuItemNav(String id, String title, String titleResIdName, String textNorColor, String textSelColor, String norIcon,String preIcon) {
		super();
		this.id = id;
		this.title = title;
		this.titleResIdName = titleResIdName;
		this.textNorColor = textNorColor;
		this.textSelColor = textSelColor;
		this.norIcon = norIcon;
		this.preIcon = preIcon;
	}
}
