/*
 * Applies a get-chat response. If the chat status is non-zero, a chat room entity is built from
 * the response. A room missing locally is seeded with a summary from its unread local messages and
 * then inserted, while an existing room is updated in place; in both cases the members are then
 * batch written. A chat-list update broadcast follows whatever the status, so listeners are
 * notified even when nothing was stored.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;
import java.util.List;

/*
 * <p>Title: 获取会话响应工具</p> 
 */
public class GetChatResponseTool {

	/**
	 * 处理获取会话响应
	 * 
	 * @param protocolMessage 消息内容体
	 */
	public static void processGetChatResponse(IcolleagueProtocol.Message protocolMessage) {
		IcolleagueProtocol.Chat chat = protocolMessage.getResponse().getGetChat().getChat();
		String chatId = chat.getChatId();
		Boolean isCreateSuccess = false;
		// A status of 0 skips all database work; only the broadcast below still runs.
		if(chat.getStatus() != 0){
			//1.生成ChatEntity
			ChatRoomVo chatRoom  =ChatDBUtil.getInstance().queryChatRoomById(chatId);
			ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(chat);
			// A stored row with an empty chat ID is treated as not stored.
			if(chatRoom==null||(TextUtils.isEmpty(chatRoom.getChatId()))){
				//会话不存在本地
				ArrayList<MessageUiVo> messageEntityList =MessageDBUtil.getInstance().queryUnReadMessagesByChatId(chatId);
				if(!messageEntityList.isEmpty()){
					MessageUiVo messageEntity = messageEntityList.get(0);
					chatRoomEntity.setSenderId(messageEntity.getSenderId());
					chatRoomEntity.setSenderName(messageEntity.getSenderName());
					chatRoomEntity.setContent(messageEntity.getContent());
					if(messageEntity.getMimeType() !=null ){
						chatRoomEntity.setMimeType(MessageFactory.getInstance().getMimeEntityType(messageEntity.getMimeType().getVlaue()));
						}
					// Example: a message send time of 0 with a lastAction of 1500 gives the room a
					// send time of 1500.
					if(messageEntity.getSendTime()==0){
						chatRoomEntity.setSendTime(chatRoomEntity.getLastAction());
					}else{
						chatRoomEntity.setSendTime(messageEntity.getSendTime());
					}
					chatRoomEntity.setMessageId(messageEntity.getMessageId());
					chatRoomEntity.setSendStatus(MessageFactory.getInstance().getSendEntityStatus(messageEntity.getSendStatus().getVlaue()));
					// For example, three unread messages give a notice count of 3.
					chatRoomEntity.setNoticeCount(messageEntityList.size());
				}
				ChatDBUtil.getInstance().addChatRoom(chatRoomEntity); //添加ChatRoom
			}else{
				// For an existing room, the send time comes from the response itself, falling back
				// to lastAction when it is 0.
				if(chatRoomEntity.getSendTime()==0){
					chatRoomEntity.setSendTime(chatRoomEntity.getLastAction());
				}
				ChatDBUtil.getInstance().updateChatRoom(chatRoomEntity);
			}
			//2.存储ChatMember
			List<IcolleagueProtocol.ChatMember> chatMembers = chat.getChatMemberList();
			List<ChatMemberEntity> chatMemberEntities = ChatMemberFactory.getInstance().buildChatMemberEntityList(chatMembers);
			// Members are written after the room row, on both the insert and the update branch.
			ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntities);
		}
		// A failure while broadcasting is caught and printed, so it cannot undo or interrupt the
		// writes above.
		try {
			Intent mIntent = new Intent();
			mIntent.setAction(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext()));
			LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
