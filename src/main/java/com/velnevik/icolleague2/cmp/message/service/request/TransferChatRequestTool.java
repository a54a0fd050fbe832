/*
 * Builds the Message that hands a chat group over to another user. A TransferChatRequest holding
 * the chat id and the receiving user id is wrapped in a Request and a Message typed
 * TransferChat_Request with the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 移交群组请求
 * 
 */
public class TransferChatRequestTool {
	/**
	 * 移交群组
	 * 
	 * @param chatId 聊天组ID
	 * @param userId 接收群组的用户ID
	 */
	public static com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message buildTransferChatRequest(String chatId, String userId) {
		IcolleagueProtocol.TransferChatRequest.Builder transferChatRequest = IcolleagueProtocol.TransferChatRequest.newBuilder();
		transferChatRequest.setChatId(chatId);
		transferChatRequest.setUserId(userId);
		IcolleagueProtocol.Request.Builder request = IcolleagueProtocol.Request.newBuilder();
		request.setTransferChat(transferChatRequest.build());
		com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message.Builder msgRequest = IcolleagueProtocol.Message.newBuilder();
		msgRequest.setRequest(request.build());
		msgRequest.setSequence(SequenceContext.getInstance().getNextRequestSequence());
		msgRequest.setRequest(request.build());
		// The type is set after the request and sequence here, and the order of builder setters
		// does not change the built message.
		msgRequest.setType(IcolleagueProtocol.MSG.TransferChat_Request);
		return msgRequest.build();
	}
}
