/*
 * Builds the wire message that asks the server to dissolve a chat group. A DissolveChatRequest
 * holding the chat id is wrapped in a generic Request, which is placed in a Message typed
 * DissolveChat_Request and stamped with the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 解散聊天组请求
 * 
 */
public class DissolveChatRequestTool {
	public static com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message buildDissolveChatRequestMessage(String chatId) {
		com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.DissolveChatRequest.Builder dissolveChatRequest=com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.DissolveChatRequest.newBuilder();
		dissolveChatRequest.setChatId(chatId);
		IcolleagueProtocol.Request.Builder request = IcolleagueProtocol.Request.newBuilder();
		request.setDissolveChat(dissolveChatRequest.build());
		IcolleagueProtocol.Message.Builder msgRequest = com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message.newBuilder();
		msgRequest.setType(IcolleagueProtocol.MSG.DissolveChat_Request);
		// Each call draws a new value from the shared SequenceContext singleton.
		msgRequest.setSequence(SequenceContext.getInstance().getNextRequestSequence());
		msgRequest.setRequest(request.build());
		return msgRequest.build();
	}

}
