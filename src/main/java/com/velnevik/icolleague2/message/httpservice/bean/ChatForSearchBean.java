package com.velnevik.icolleague2.message.httpservice.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Search result entry for one chat. Being Serializable, any field added here must be serializable
 * too, as ChatMemberBean is.
 */
public class ChatForSearchBean implements Serializable {

	//会话ID
	public String chatId;
	//会话名称
	public String title;
	//会话描述
	public String desc;
	//0: 群  1： 聊天室
	public int chatType;
	//0：不可被搜索到  1：可被搜索到
	public int searchable;
	//0：关闭群反馈   1：开启群反馈
	public int isFeedback;
	//创建人
	public String creatorId;
	//等级1：普通成员  2：管理员  3：创建人
	public int memberLevel;
	public List<ChatMemberBean> chatMembers;
	//最后一条会话消息操作时间戳
	public long sendTime;
	//徽标
	public int badge;
	//0：未置顶  1：置顶
	public int isTop;
	//	0：关闭消息免打扰  1：开启消息消息免打扰
	public int isDnd;
}
