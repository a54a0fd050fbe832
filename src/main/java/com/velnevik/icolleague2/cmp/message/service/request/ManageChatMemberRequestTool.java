/*
 * Builds the Message that changes a chat group's membership. A ManageChatMemberRequest holds the
 * chat id, one user id and a ManageChatMemberType, and it is wrapped in a Request and a Message
 * typed ManageChatMember_Request with the next request sequence. The same builder serves every
 * management type, and only the enum argument selects the operation.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 管理聊天组成员
 * 
 */
public class ManageChatMemberRequestTool {
	/**
	 * 管理聊天组成员
	 * 
	 * @param addmember 管理类型
	 * @param add_member 成员用户ID
	 * @param chatId 聊天组ID
	 */
	public static com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message buildRequestBuild(IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType addmember, String add_member, String chatId) {
		com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberRequest.Builder manageChatMemberRequest = com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberRequest
				.newBuilder();
		manageChatMemberRequest.setChatId(chatId);
		manageChatMemberRequest.setUserId(add_member);
		// The parameter order differs from the field order here: the first argument is the type,
		// the second is the user id and the third is the chat id.
		manageChatMemberRequest.setManageChatMemberType(addmember);
		com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request.Builder request = com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request.newBuilder();
		request.setManageChatMember(manageChatMemberRequest.build());
		com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message.Builder msgRequest = com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message.newBuilder();
		msgRequest.setType(com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG.ManageChatMember_Request);
		msgRequest.setSequence(SequenceContext.getInstance().getNextRequestSequence());
		msgRequest.setRequest(request.build());
		return msgRequest.build();
	}
}
