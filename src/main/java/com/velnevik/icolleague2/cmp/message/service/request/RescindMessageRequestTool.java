/*
 * Builds the Message that asks the server to withdraw a sent message. The chat id and message id
 * go into a RescindMessageRequest, which is wrapped in a Request and a Message typed
 * RescindMessage_Request with the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 撤销消息请求
 * 
 */
public class RescindMessageRequestTool {
	/**
	 * 撤销消息
	 */
	public static com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message buildRescindMessageRequestMessage(String chatId, String msgId) {
		IcolleagueProtocol.RescindMessageRequest.Builder rescindMessageRequest = IcolleagueProtocol.RescindMessageRequest.newBuilder();
		rescindMessageRequest.setChatId(chatId);
		// The message is addressed by its chat id together with its msgId, and both are copied
		// into the request unchanged.
		rescindMessageRequest.setMsgId(msgId);
		IcolleagueProtocol.Request.Builder request = IcolleagueProtocol.Request.newBuilder();
		request.setRescindMessage(rescindMessageRequest.build());
		IcolleagueProtocol.Message.Builder msgRequest = com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message.newBuilder();
		msgRequest.setType(IcolleagueProtocol.MSG.RescindMessage_Request);
		msgRequest.setSequence(SequenceContext.getInstance().getNextRequestSequence());
		msgRequest.setRequest(request.build());
		return msgRequest.build();
	}

}
