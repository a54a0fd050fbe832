/*
 * Builds the Message that requests a chat group's information. The chatId and lastAction go into a
 * GetChatRequest, which is wrapped in a Request and then in a Message typed GetChat_Request with
 * the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 获取聊天组信息
 * 
 */
public class GetChatRequestTool {
	public static com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message buildGetChatRequestMessage(String chatId, long lastAction) {
		IcolleagueProtocol.GetChatRequest.Builder getChatRequest = IcolleagueProtocol.GetChatRequest.newBuilder();
		getChatRequest.setChatId(chatId);
		// The lastAction value is passed through unchanged as a long, and it is set even when it
		// is zero.
		getChatRequest.setLastAction(lastAction);
		IcolleagueProtocol.Request.Builder request = IcolleagueProtocol.Request.newBuilder();
		request.setGetChat(getChatRequest.build());
		IcolleagueProtocol.Message.Builder msgRequest = com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message.newBuilder();
		msgRequest.setType(IcolleagueProtocol.MSG.GetChat_Request);
		msgRequest.setSequence(SequenceContext.getInstance().getNextRequestSequence());
		msgRequest.setRequest(request.build());
		return msgRequest.build();
	}

}
