/*
 * Plain data record for one member of a chat: the chat id, the member id, the member name and the
 * level.
 */
package com.velnevik.icolleague2.message.httpservice.bean;

public class OfficeAccountChatMember {

	//会话ID
	public String chatId;
	
	//会话成员id
	public String userId;
	
	//会话成员姓名
	public String userName;
	
	//等级1：普通成员，2：管理员，9：创建者
	public int memberLevel;
}
