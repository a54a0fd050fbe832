/*
 * Applies chat-room and member change notifications to the local chat database. getChatInfo
 * fetches one room's details over HTTP when the device is online, copies the newest locally stored
 * message onto the room entity, then updates or inserts the row and broadcasts a chat-list
 * refresh; procerssAddChat only delegates to it. Each of the other static methods turns one
 * changed value (title, visibility, pinning, feedback, do-not-disturb, introduction, member level
 * or member status) into ContentValues and writes them through ChatDBUtil or ChatMemberDBUtil. The
 * class holds no instance state and works only through shared singletons.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MemberEntityLevel;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.imservice.JQIMMessageService;
import com.velnevik.icolleague2.imservice.core.QueueType;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.message.httpservice.request.GetChatDetailRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class MessageIndicationTool {
	/**
	 * Used as the log tag for every error line this class writes through JQIMLogUtil.
	 */
	private static String TAG = MessageIndicationTool.class.getSimpleName();

	/**
	 * The member count is not read; the room is refreshed from the server with no listener, so its
	 * notice count stays as ChatFactory builds it.
	 */
	public static void procerssAddChat(String chatId, long memberCount) {
		// 向服务器请求聊天室详情
		getChatInfo(chatId, null);
	}

	/**
	 * 通过接口从服务端获取聊天室信息并更新本地列表.
	 * 
	 * @param chatId
	 * @param listener
	 *            invoke by update ui
	 */
	public static void getChatInfo(final String chatId,
			final NetWorkCallback listener) {
		// When the device is offline nothing is sent and the listener is never called, neither
		// success nor fail.
		Context context = ICContext.getInstance().getAndroidContext();
		if (NetWorkUtil.isNetworkConnected(context)) {
			GetChatDetailRequest request = new GetChatDetailRequest(chatId);
			NetWorkCallback callback = new NetWorkCallback() {
				@Override
				public void success(String responseString, Response response,
						Object... args) {
					try {
						// A body that is not JSON or has no "code" throws here; the catch below
						// logs it and the listener still receives success.
						JSONObject jsonObject = new JSONObject(responseString);
						if (TextUtils.equals(
								jsonObject.getString("code"),
								"1006")) {
							// Code 1006 removes the local room, and returning here also skips the
							// list broadcast and the listener callback further down.
							ChatDBUtil.getInstance().deleteChatRoom(chatId);
							return;
						} else if (TextUtils.equals(
								jsonObject.getString("code"),
								"1000")
								&& jsonObject
										.has("data")) {
							JSONObject data = jsonObject
									.getJSONObject("data");
							// Only a present, non-zero status stores the room; status 0 or no
							// status leaves the database untouched, logs an error, and still sends
							// the refresh broadcast below.
							if (data.has("status")
									&& data.getInt("status") != 0) {
								// Read before anything is written so the code can choose between
								// update and insert further down.
								ChatRoomVo chatRoomVo = ChatDBUtil.getInstance()
										.queryChatRoomById(data.getString("chatId"));
								ChatRoomEntity entity = ChatFactory.getInstance()
										.buildChatRoomEntity(data);
								// When a listener is supplied the notice count is cleared to zero;
								// with none, the count stays as ChatFactory built it from the
								// response.
								if (listener != null) {
									entity.setNoticeCount(0);
								}
								MessageUiVo lastMsgVo = MessageDBUtil
										.getInstance()
										.queryLastMessagesByChatId(
												data.getString("chatId"));
								// Copies the newest stored message onto the room for its preview
								// fields; with no stored message those fields keep the values
								// ChatFactory built.
								if (lastMsgVo != null) {
									entity.setSenderId(lastMsgVo.getSenderId());
									entity.setSenderName(lastMsgVo
											.getSenderName());
									entity.setContent(lastMsgVo.getContent());
									
									if(lastMsgVo.getMimeType()!=null){
										entity.setMimeType(MessageFactory
												.getInstance()
												.getMimeEntityType(
										lastMsgVo.getMimeType().getVlaue()));
									}

									// Send times of 1000 or less count as unset: a stored time of
									// 0 makes the room take entity.getLastAction() instead, while
									// any larger value is copied as is.
									if (lastMsgVo.getSendTime() <= 1000) {
										entity.setSendTime(entity
												.getLastAction());
									} else {
										entity.setSendTime(lastMsgVo
												.getSendTime());
									}
									entity.setMessageId(lastMsgVo.getMessageId());
									entity.setSendStatus(MessageFactory
											.getInstance()
											.getSendEntityStatus(
													lastMsgVo.getSendStatus()
															.getVlaue()));
								}

								// An existing row with a non-empty chatId is updated; otherwise
								// the entity is inserted as a new room.
								if (chatRoomVo != null
										&& !TextUtils.isEmpty(chatRoomVo
												.getChatId())) {
									ChatDBUtil.getInstance().updateChatRoom(
											entity);
								} else {
									ChatDBUtil.getInstance().addChatRoom(entity);
								}

							} else {
								JQIMLogUtil.getInstance()
										.errorLog(TAG,
												"GetChatDetailRequest currentUser = null  ");
							}
							// 通知刷新聊天列表
							try {
								Intent intent = new Intent();
								intent.setAction(Constants
										.getUpdateChatlistReceiverAction(ICContext
												.getInstance()
												.getAndroidContext()));
								LocalBroadcastManager.getInstance(
										ICContext.getInstance()
												.getAndroidContext())
										.sendBroadcast(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Codes other than 1000 and 1006, or 1000 without data, are only
							// logged.
							JQIMLogUtil.getInstance().errorLog(TAG,
									"GetChatDetailRequest responseString = "
											+ responseString);
						}
					} catch (Exception e) {
						e.printStackTrace();
						JQIMLogUtil
								.getInstance()
								.errorLog(
										TAG,
										"GetChatDetailRequest exception = "
												+ e.getMessage());
					}
					// Reached on every path except the 1006 return, including after a caught
					// exception, so the listener can see success even when nothing was stored.
					if (listener != null) {

						listener.success(responseString, response, args);
					}
				}

				@Override
				public void fail(int errorCode, String errorMessage,
						Object... args) {
					// Network failures are forwarded before logging, and no local data changes.
					if (listener != null) {
						listener.fail(errorCode, errorMessage, args);
					}
					JQIMLogUtil.getInstance().errorLog(TAG,
							"GetChatDetailRequest fail  : " + errorMessage);
				}

			};
			NetWork.getInstance().sendRequest(request, callback);
		}
	}

	/**
	 * Member rows are deleted before the room itself; the returned value is ChatDBUtil's result
	 * for the room delete alone.
	 */
	public static long processRemoveChat(String chatId) {
		ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
		return ChatDBUtil.getInstance().deleteChatRoom(chatId);
	}

	public static long processMotifyChatTitle(String chatId,
			String modifiedValue) {
		// Only the title column is touched; the return value is passed straight through from
		// updateChatRoom.
		ContentValues values = new ContentValues();
		values.put("title", modifiedValue);
		return ChatDBUtil.getInstance().updateChatRoom(chatId, values);

	}

	public static void processModifyChatVisible(String chatId, String modifiedVaule) {
		ContentValues values = new ContentValues();
		// parseInt throws NumberFormatException for non-numeric text, and nothing in this method
		// catches it.
		int value = Integer.parseInt(modifiedVaule);
		// 0 hides the room completely, 1 shows it with visible_to_outer off, and any other number,
		// for example 2 or -1, sets both flags to 1.
		if (0 == value) {
			values.put("is_visible", 0);
			values.put("visible_to_outer", 0);
		} else if (1 == value) {
			values.put("is_visible", 1);
			values.put("visible_to_outer", 0);
		} else {
			values.put("is_visible", 1);
			values.put("visible_to_outer", 1);
		}
		ChatDBUtil.getInstance().updateChatRoom(chatId, values);
	}


	/**
	 * 置顶
	 * 
	 * @param chatId
	 * @param modifiedVaule
	 */
	public static long processModifyChatTop(String chatId, String modifiedVaule) {
		ContentValues values = new ContentValues();
		// The parsed number goes into is_top as is, with no range check; non-numeric text throws
		// before any write.
		int value = Integer.parseInt(modifiedVaule);
		values.put("is_top", value);
		return ChatDBUtil.getInstance().updateChatRoom(chatId, values);
	}

	/**
	 * 消息回执
	 * 
	 * @param chatId
	 * @param modifiedVaule
	 */
	public static void processModifyChatFeedback(String chatId, String modifiedVaule) {
		ContentValues values = new ContentValues();
		// Same parse-and-store rule as pinning: the integer goes into message_feedback unchecked,
		// and no result is returned.
		int value = Integer.parseInt(modifiedVaule);
		values.put("message_feedback", value);
		ChatDBUtil.getInstance().updateChatRoom(chatId, values);
	}

	/**
	 * 免打扰
	 * 
	 * @param chatId
	 * @param modifiedVaule
	 */
	public static long processModifyChatDnd(String chatId, String modifiedVaule) {
		ContentValues values = new ContentValues();
		// Stored as is in message_undisturb; unlike the feedback setter, this one returns the
		// update result.
		int value = Integer.parseInt(modifiedVaule);
		values.put("message_undisturb", value);
		return ChatDBUtil.getInstance().updateChatRoom(chatId, values);
	}

	/**
	 * 修改聊天室介绍
	 * 
	 * @param chatId
	 * @param modifiedVaule
	 */
	public static void processModifyChatDesc(String chatId, String modifiedVaule) {
		ContentValues values = new ContentValues();
		// The text is written unchanged into the introduction column.
		values.put("introduction", modifiedVaule);
		ChatDBUtil.getInstance().updateChatRoom(chatId, values);
	}


	/***
	 * 修改成员等级
	 * 
	 * @param bean
	 */
	public static void processModifyMemberLevel(MessageIndicationBean bean) {
		String currentChatId = bean.getChatId();
		String currentUserId = bean.getUserId();
		// The value must parse as an integer; any level matching neither OWNER nor ADMIN, for
		// example 5, is stored as LEAGUER.
		int currentLevel = Integer.parseInt(bean.getValue());
		ContentValues values = new ContentValues();
		if (MemberEntityLevel.OWNER.getValue() == currentLevel) {
			values.put("member_level",
					MemberEntityLevel.OWNER.getValue());
		} else if (MemberEntityLevel.ADMIN.getValue() == currentLevel) {
			values.put("member_level",
					MemberEntityLevel.ADMIN.getValue());
		} else {
			values.put("member_level",
					MemberEntityLevel.LEAGUER.getValue());
		}
		// Only a level change for the signed-in user triggers the member-change broadcast, and it
		// goes out before the database row is written.
		boolean isCurrentUserId = TextUtils.equals(currentUserId, CacheUtil.getInstance().getUserId());
		if (isCurrentUserId) {
			LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext()).sendBroadcast(new Intent(Constants.getMemberChangeAction(JQIMCacheUtil.getInstance().getmContext())));
		}
		ChatMemberDBUtil.getInstance().updateChatMember(values, currentUserId,
				currentChatId);
	}

	/***
	 * 聊天成员状态
	 * 
	 * @param bean
	 */
	public static void processModifyMemberStatus(MessageIndicationBean bean) {
		try {
			String currentChatId = bean.getChatId();
			String currentUserId = bean.getUserId();
			// Any failure, including a non-numeric value, is caught below and drops the whole
			// indication, broadcast included.
			int currentstatus = Integer.parseInt(bean.getValue());
			// 0：删除 1:添加或状态变化
			if (currentstatus == 0) {
				ChatMemberDBUtil.getInstance().deleteChatMember(currentChatId, currentUserId);
			} else {// 更新联系人或者添加联系人
				// For any non-zero status nothing is written locally here; a request for the
				// member's details is queued on the IM service's NORMAL queue instead.
				IcolleagueProtocol.Message message = GetChatMemberRequestTool.buildGetChatMemberRequestMessage(currentChatId, currentUserId);
				JQIMClient.getService(JQIMMessageService.class).sendMessage(message, QueueType.NORMAL);
			}
			// 发送广播
			Intent intent = new Intent();
			intent.setAction(Constants.getMemberChangeAction(ICContext.getInstance().getAndroidContext()));
			LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
