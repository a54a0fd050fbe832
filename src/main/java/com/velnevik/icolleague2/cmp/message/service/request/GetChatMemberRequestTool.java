/*
 * Builds the Message that asks the server for a chat group's member information. A
 * GetChatMemberRequest is nested in a Request, which goes inside a Message typed
 * GetChatMember_Request carrying the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 获取聊天组成员信息
 * 
 */
public class GetChatMemberRequestTool {
	/**
	 * 获取聊天组成员信息
	 * 
	 * @param chatId 聊天组ID
	 * @param last_member 成员用户ID
	 */
	public static com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message buildGetChatMemberRequestMessage(String chatId, String last_member) {
		IcolleagueProtocol.GetChatMemberRequest.Builder getChatMemberRequest = IcolleagueProtocol.GetChatMemberRequest.newBuilder();
		getChatMemberRequest.setChatId(chatId);
		// The last_member argument travels in the request's userId field.
		getChatMemberRequest.setUserId(last_member);
		IcolleagueProtocol.Request.Builder request = IcolleagueProtocol.Request.newBuilder();
		request.setGetChatmember(getChatMemberRequest.build());
		IcolleagueProtocol.Message.Builder msgRequest = IcolleagueProtocol.Message.newBuilder();
		msgRequest.setType(IcolleagueProtocol.MSG.GetChatMember_Request);
		// The sequence is taken from the shared SequenceContext singleton on every call.
		msgRequest.setSequence(SequenceContext.getInstance().getNextRequestSequence());
		msgRequest.setRequest(request.build());
		return msgRequest.build();
	}

}
