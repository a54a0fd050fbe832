/*
 * Plain data for one top-area item: title, icon, action type and parameter, badge, content and
 * background image.
 */
package com.velnevik.icolleague2.utils.initdata;

public class TopItem {
	public String id;
	public String title;
	public String icon;
	public String optionalType;
	public String optionalPara;
	public String bage;
	
	public String content;
	
	public String appcode;
	//背景图
	public String bgImg;
}
