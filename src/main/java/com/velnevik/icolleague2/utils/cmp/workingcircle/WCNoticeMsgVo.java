package com.velnevik.icolleague2.utils.cmp.workingcircle;

/**
 * 同事圈通知消息
 */
public class WCNoticeMsgVo {
	public int id;
	public String messageId;
	public long msgId;
	public String type;
	public String title;
	public String content;
	public String url;
	public String imgUrl;
	public long date;
	public int read;
	public int verify;
	public int wcId;
	public String wcName;
	public int createBy;
}
