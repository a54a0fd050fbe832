/*
 * Handles a create-chat response by chat type. Colleague and Discuss chats are stored at once, as
 * a chat room row followed by its member rows. Private chats are passed whole to a
 * DelayMessagesProcessTask. Any other chat type is ignored.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.core.DelayMessagesProcessTask;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

/*
 * <p>Title: 创建会话响应工具</p> 
 */
public class CreateChatResponseTool {

	/**
	 * 处理创建会话响应
	 * 
	 * @param protocolMessage 消息内容体
	 */
	public static void processCreateChatResponse(IcolleagueProtocol.Message protocolMessage) {
		IcolleagueProtocol.Chat chat = protocolMessage.getResponse().getCreateChat().getChat();
		IcolleagueProtocol.ChatType chatType = chat.getChatType();
		
		if(IcolleagueProtocol.ChatType.Colleague.equals(chatType)){
			processColleagueCreateChatResponse(chat);
		}else if(IcolleagueProtocol.ChatType.Discuss.equals(chatType)){
			processDiscussCreateChatResponse(chat);
		}else if(IcolleagueProtocol.ChatType.Private.equals(chatType)){
			processPrivateCreateChatResponse(chat);
		}
	}

	/**
	 * 处理私人聊天室创建会话
	 * 
	 * @param chat
	 */
	private static void processPrivateCreateChatResponse(IcolleagueProtocol.Chat chat) {
		// Nothing is written to the database here; the task receives the protocol chat unchanged.
		new DelayMessagesProcessTask(chat).execute();
	}

	/**
	 * 处理同事会话创建
	 * 
	 * @param chat
	 */
	private static void processColleagueCreateChatResponse(IcolleagueProtocol.Chat chat) {
		//1.生成ChatEntity
		ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(chat);
		
		// Only searchable number 2 marks the room as outer-visible. For example, 1 or 0 gives
		// false.
		boolean isSearchable = chat.getSearchable().getNumber() == 2? true : false; 
		chatRoomEntity.setOuterVisible(isSearchable);
		//2.存储ChatEntity以及ChatMember
		ChatDBUtil.getInstance().addChatRoom(chatRoomEntity);
		List<IcolleagueProtocol.ChatMember> chatMembers = chat.getChatMemberList();
		List<ChatMemberEntity> chatMemberEntities = ChatMemberFactory.getInstance().buildChatMemberEntityList(chatMembers);
		// All members listed in the response are written in one batch call.
		ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntities);
	}
	
	/**
	 * 处理讨论组聊天室创建
	 * 
	 * @param chat
	 */
	private static void processDiscussCreateChatResponse(IcolleagueProtocol.Chat chat) {
        // Discuss chats share the colleague storage path, including the
        // searchable-to-outer-visible mapping.
        processColleagueCreateChatResponse(chat);
	}
}
