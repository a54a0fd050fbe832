/*
 * Stores chat message records pushed by the server. Each record is handled only if its send time
 * is later than the cached last operate time of its chat. The record's entity type then decides
 * what is written: the message row always, plus the attachment for INFO records and a system
 * status for chat type 5 COMMAND records. INFO and NOTIFY records also refresh the chat room
 * summary, but only after checkLocalHasChatRoom confirms the room exists locally; a missing room
 * is created instead and the refresh is skipped. The entry point is synchronized on the class, and
 * it returns the result of the last message or status write.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

/**
 * 会话服务响应处理工具集合
 * 
 * @ClassName: ChatingMessageIndicationTool
 * 
 */
public class ChatingMessageIndicationTool {
	/**
	 * 处理聊天消息时时推送
	 * 
	 * @param messageReordsets
	 *            : 即时消息服务消息体
	 * @return 最后一次写入的处理结果
	 */
	public static synchronized long processChatingMessageIndication(IcolleagueProtocol.MessageRecord... messageReordsets) {
		// Stays 0 when the array is null or empty, or when every record is filtered out.
		long ret = 0;
		if (messageReordsets != null && messageReordsets.length > 0) {
			for (IcolleagueProtocol.MessageRecord messageRecord : messageReordsets) {
				// The comparison is strict. For example, with a cached time of 1000, a record sent
				// at 1000 is skipped and one sent at 1001 is processed.
				if (CacheUtil.getInstance().getLastChatRoomOperateTime(messageRecord.getChatId()) < messageRecord.getSendtime()) {
					MessageEntityType messageEnetityType = MessageFactory.getInstance().getMessageEntityType(messageRecord.getMessageType());
					if (messageEnetityType.equals(MessageEntityType.INFO)) {
						ret = addMsgToMsgTable(messageRecord);
						// The attachment is stored after the message row, whatever the message
						// write returned.
						addAttachToAttachTable(messageRecord);
						// 1.处理聊天列表
						if (checkLocalHasChatRoom(messageRecord)) {
							// Passing false means the summary is rewritten only when the stored
							// summary's message ID differs from this record's.
							updateMsgToChatRoom(messageRecord, false);
						}
					} else if (messageEnetityType.equals(MessageEntityType.NOTIFY)) {
						// 修改会话表信息，消息表也处理
						ret = addMsgToMsgTable(messageRecord);
						if (checkLocalHasChatRoom(messageRecord)) {
							// Passing true rewrites the summary even if the message ID already
							// matches.
							updateMsgToChatRoom(messageRecord, true);
						}
					} else if (messageEnetityType.equals(MessageEntityType.COMMAND)) {
						// The chat ID whose badge is cleared comes from the JSON content, not from
						// the record's own chat ID.
						if (messageRecord.getType().getNumber() == 210) { // 类型为210时，清空小红点。
							String chatId = MessageServiceUtil.getStringFromJson(messageRecord.getContent(), "chatId");
							ChatDBUtil.getInstance().clearChatRoomBadgeNum(chatId, null);
						}
						ret = addMsgToMsgTable(messageRecord);
						// 会话类型为5时为系统消息，更新系统消息状态
						if (messageRecord.getChatType().getNumber() == 5) {
							try {
								Gson gson = new Gson();
								SysInfoBean sysinfoBean = gson.fromJson(messageRecord.getContent(), SysInfoBean.class);
								// This overrides the message-table result in ret. A parse failure
								// is caught, which leaves ret at the addMsgToMsgTable value.
								ret = MessageDBUtil.getInstance().updateSysMsgStatus(sysinfoBean.id, sysinfoBean.value);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (messageEnetityType.equals(MessageEntityType.INTERACTIVE)) {
						// Interactive records are stored and their chat room is created if
						// missing, but the room summary is never updated here.
						ret = addMsgToMsgTable(messageRecord);
						// 1.处理聊天列表
						checkLocalHasChatRoom(messageRecord);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * 检查本地是否有该会话，如果没有，添加
	 * 
	 * @param messageRecord
	 */
	private static boolean checkLocalHasChatRoom(IcolleagueProtocol.MessageRecord messageRecord) {
		String chatId = messageRecord.getChatId();
		long sendTime = messageRecord.getSendtime();
		if (!TextUtils.isEmpty(chatId)) {
			ChatRoomVo chatRoomEntity = ChatDBUtil.getInstance().queryChatRoomById(chatId);
			// A returned room whose chat ID is empty counts as absent, just like a null result.
			boolean flag = (chatRoomEntity != null && !TextUtils.isEmpty(chatRoomEntity.getChatId()));
			if (!flag) {
				// Creation is delegated along with the record's send time. Returning false makes
				// the caller skip the summary update for this record.
				MessageIndicationTool.procerssAddChat(chatId, sendTime);
			}
			return flag;
		}else {
			// With an empty chat ID, no room is looked up or created.
			return false;
		}
	}

	/**
	 * 消息带有附件，需要处理附件
	 * 
	 * @param messageRecord
	 */
	private static void addAttachToAttachTable(IcolleagueProtocol.MessageRecord messageRecord) {
		// 如果有附件
		if (messageRecord.hasAttachment()) {
			IcolleagueProtocol.Attachment attachment = messageRecord.getAttachment();
			// 保存附件信息到AttchTable
			AttachEntity attachEntity = AttachFactory.getInstance().bulidAttachEntity(attachment);
			if (attachEntity != null && !TextUtils.isEmpty(attachEntity.getAttachId())) {
				AttachEntity attachEntityTemp = AttachDBUtil.getInstance().queryAttachById(attachEntity.getAttachId());
				// An attachment whose ID is already in the table is left as it is, so a repeated
				// push does not insert it twice.
				if (TextUtils.isEmpty(attachEntityTemp.getAttachId())) {
					AttachDBUtil.getInstance().addAttach(attachEntity);
				}
			}
		}
	}

	/**
	 * 消息保存到messageTable
	 * 
	 * @param messageRecord
	 * @return
	 */
	public static long addMsgToMsgTable(IcolleagueProtocol.MessageRecord messageRecord) {
		long ret = 0L;
		// 1.保存消息
		MessageEntity messageEntity = MessageFactory.getInstance().bulidMessageEntity(messageRecord);
		// Uses add-or-update, so a record delivered again overwrites its earlier row rather than
		// duplicating it.
		ret = MessageDBUtil.getInstance().addOrUpdateMessage(messageEntity);
		return ret;
	}

	/**
	 * 消息保存到chatRoomTable
	 * 
	 * @param messageRecord
	 * @param isDoNotUpdate
	 *            ：为true时不比较消息ID，直接更新chatroom
	 * @return
	 */
	private static long updateMsgToChatRoom(IcolleagueProtocol.MessageRecord messageRecord, boolean isDoNotUpdate) {
		long ret = 0L;
		// 2.更新会话摘要消息
		ChatRoomVo chatRoomEntity = ChatDBUtil.getInstance().queryChatRoomById(messageRecord.getChatId());
		ChatRoomEntity chatRoomTemp = ChatFactory.getInstance().buildChatRoomEntity(messageRecord);
		// Example: if the stored summary's messageId and the incoming record's messageId are both
		// "m1" and the flag is false, nothing is written and -1 is returned. With the flag set to
		// true, the room is rewritten anyway.
		if (isDoNotUpdate || !TextUtils.equals(chatRoomEntity.messageId, chatRoomTemp.getMessageId())) { // 直接更新或ID不一致才更新
			// The top, outer-visible, do-not-disturb and feedback settings are copied from the
			// stored row. This is needed because the entity built from the message would otherwise
			// reset them.
			if (chatRoomEntity != null) {
				chatRoomTemp.setTop(chatRoomEntity.isTop());
				chatRoomTemp.setOuterVisible(chatRoomEntity.isOuterVisible());
				chatRoomTemp.setIsUnDisturb(chatRoomEntity.isUnDisturb());
				chatRoomTemp.setIsFeedback(chatRoomEntity.isFeedback());

			}
			ret = ChatDBUtil.getInstance().updateChatRoom(chatRoomTemp);
		} else {
			// -1 marks a skipped update, which is distinct from any value returned by
			// updateChatRoom.
			ret = -1;
		}
		return ret;

	}
}
