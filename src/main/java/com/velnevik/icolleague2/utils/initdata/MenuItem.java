/*
 * Plain data for one menu entry, with normal and selected icons and colours, an action type and
 * parameter, and a check flag.
 */
package com.velnevik.icolleague2.utils.initdata;

public class MenuItem {
	public String id;
	public String title;
	public String icon;
	public String norIconName;
	public String selIconName;
	public String norColor;
	public String selColor;
	public String optionalType;
	public String optionalPara;
	public boolean check;
	public String appCode;
}
