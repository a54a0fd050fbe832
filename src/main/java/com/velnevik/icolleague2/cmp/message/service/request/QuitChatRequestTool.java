/*
 * Builds the Message for quitting a chat group. A QuitChatRequest holding the chat id is wrapped
 * in a Request and a Message typed QuitChat_Request carrying the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 退出聊天组请求
 * 
 */
public class QuitChatRequestTool {
	/**
	 * 发起服务请求
	 */
	public static com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message buildQuitChatRequest(String chatId) {
		try{
			IcolleagueProtocol.QuitChatRequest.Builder quitChatRequest = IcolleagueProtocol.QuitChatRequest.newBuilder();
			quitChatRequest.setChatId(chatId);
			IcolleagueProtocol.Request.Builder request = IcolleagueProtocol.Request.newBuilder();
			request.setQuitChat(quitChatRequest.build());
			IcolleagueProtocol.Message.Builder msgRequest = com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message.newBuilder();
			msgRequest.setType(IcolleagueProtocol.MSG.QuitChat_Request);
			msgRequest.setSequence(SequenceContext.getInstance().getNextRequestSequence());
			msgRequest.setRequest(request.build());
			return msgRequest.build();
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
