package com.velnevik.icolleague2.message.httpservice.bean;

import java.util.List;

/**
 * Not Serializable, unlike the other chat beans, so it and its member list cannot be passed with
 * putSerializable.
 */
public class OfficeAccountChatBean {


	//会话ID
	public String chatId;
	//会话名称
	public String title;
	//0: 群  1： 聊天室
	public int chatType;
	//是否发布到门户
	public int searchable;
	//0:表示不置顶;1表示置顶
	public int isTop;
	//菜单联动
	public String menu;
	//创建人
	public String creatorId;
	//排序
	public int orderNumber;
	//订阅数量
	public int memberSize;
	//文章成员
	public List<OfficeAccountChatMember> chatMembers;
}
