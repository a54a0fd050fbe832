package com.velnevik.icolleague2.message.httpservice.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Chat detail holder implementing Serializable, so every field type must stay serializable,
 * including ChatMemberBean in chatMembers and currentUser.
 */
public class ChatDetailBean implements Serializable {

	//创建人
	public String creatorId;
	//会话ID
	public String chatId;
	//会话名称（聊天室名、群名、部门名）
	public String title;
	//会话描述
	public String desc;
	//0: 群  1： 聊天室
	public int chatType;
	//0：不可被搜索到  1：可被搜索到
	public int searchable;
	//0：关闭群反馈   1：开启群反馈
	public int isFeedback;
	//0：方式二人可加入本群  1：方式一人可加入本群
	public int status;
	//等级1：普通成员，2：管理员，9：创建者
	public int memberLevel;
	//最后一条消息时间戳
	public long sendTime;
	//徽标
	public int badge;
	//用户设置是否置顶 0：未置顶  1：置顶
	public int isTop;
	//用户设置是否免打扰 0：关闭消息免打扰 1：开启消息免打扰
	public int isDnd;
	//人员列表
	public List<ChatMemberBean> chatMembers;
	//当前用户信息
	public ChatMemberBean currentUser;
	//会话成员数量
	public int memberSize;
	//当前用户是否是该会话成员  true：是  false：否
	public boolean isChatMember ;

}
