/*
 * Builds the Message for searching chat groups by keyword. A SearchChatRequest is wrapped in a
 * Request and a Message typed SearchChat_Request with the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 搜素请求工具类
 * 
 *
 */
public class SearchChatRequestTool {
	/**
	 * 搜索组请求
	 * 
	 * @param keyWord 关键字
	 */
	public static com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message searGroupReuest(String keyWord) {
		IcolleagueProtocol.SearchChatRequest.Builder searchChatRequest = IcolleagueProtocol.SearchChatRequest.newBuilder();
		searchChatRequest.setKeyword(keyWord);
		// The start chat id is always the string "0", so every request built here starts from the
		// same point, and callers cannot pass another start.
		searchChatRequest.setStratChatId("0");// 从0开始
		IcolleagueProtocol.Request.Builder request = IcolleagueProtocol.Request.newBuilder();
		request.setSearchChat(searchChatRequest.build());
		IcolleagueProtocol.Message.Builder msgRequest = com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message.newBuilder();
		msgRequest.setType(IcolleagueProtocol.MSG.SearchChat_Request);
		msgRequest.setSequence(SequenceContext.getInstance().getNextRequestSequence());
		msgRequest.setRequest(request.build());
		return msgRequest.build();
	}

}
