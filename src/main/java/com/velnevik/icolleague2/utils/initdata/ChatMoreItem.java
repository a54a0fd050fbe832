package com.velnevik.icolleague2.utils.initdata;

/**
 * 聊天页“更多”面板中的项
 */
public class ChatMoreItem {
	public String id;
	public String title;
	public String norIconName;
	public String selIconName;
	public String appCode;
	public String open;
	public String optionalType;
	public String optionalPara;
}
