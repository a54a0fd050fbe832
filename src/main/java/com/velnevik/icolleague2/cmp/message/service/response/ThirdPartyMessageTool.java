/*
 * Dispatches notifications that arrive as JSON with a "type" and an optional "data" object.
 * processThirdPartyMessage matches the type against the string constants, hands the payload to the
 * matching controller from ICContext, writes message or chat-room changes through the database
 * utilities, and announces them with local broadcasts or a message-list refresh. A controller that
 * ICContext returns as null makes its types pass without effect. Unknown types reach the default
 * branch, and any exception during dispatch is printed and swallowed.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgReadVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdPartyMessageTool {

	/**
	 * Each constant is one case label for the "type" field; the app, work-circle and business
	 * types also serve as the key passed to addOrUpdateChatRoomByContentValues.
	 */
	public static final String TYPE_APP_MESSAGE = "APP_MESSAGE";// 站内消息
	public static final String TYPE_WC_MESSAGE = "wc";// 工作圈通知
	public static final String TYPE_CLEAR_BADGE = "APP_BADGE_CLEAR_INDICATION";// IC消息点击清除
	public static final String TYPE_READ_APP_MESSAGE = "APP_MESSAGE_READ_INDICATION";// 标记已读
	public static final String EXCHANGE_EMAIL = "EXCHANGE_EMAIL";// 通知邮件列表收取邮件
	public static final String DEL_MESSAGE = "DEL_MESSAGE";// 删除消息记录
	public static final String MODIFY_USERNAME = "MODIFY_USERNAME";// 修改用户名称
	public static final String MODIFY_HEADPIC = "MODIFY_HEADPIC";// 修改用户头像
	public static final String WC_AUTHORIZATION = "WC_AUTHORIZATION";// 工作圈授权
	public static final String BIZ_NOTIFY = "BIZ_NOTIFY";// 业务通知消息
	public static final String FRIEND_NOTIFY = "FRIEND_NOTIFY";// 好友相关消息提醒
	public static final String UNREAD = "UNREAD";// 消息未读数
	public static final String GUOSEN = "GUOSEN";
	public static final String MESSAGE_STATUS = "MESSAGE_STATUS";//消息状态更新
	public static final String PN_MENU_CHANGED = "PN_MENU_CHANGED";//公众号菜单变更
	public static final String PN_TOPNUM_CHANGED = "PN_TOPNUM_CHANGED";//公众号指定顺序

	/**
	 * The data object is re-serialized into a string, left empty when absent, so most branches
	 * test it with TextUtils.isEmpty; a missing "type" throws at once and drops the message.
	 * sendCallBackToServer is only forwarded to the custom message observer.
	 */
	public static void processThirdPartyMessage(String content, String messageId, boolean sendCallBackToServer) {
		try {
			JSONObject json = new JSONObject(content);
			String type = json.getString("type");
			String data = "";
			if (json.has("data")) {
				JSONObject dataObj = json.getJSONObject("data");
				data = dataObj.toString();
			}
			switch (type) {
			case TYPE_APP_MESSAGE:
				if (ICContext.getInstance().getAppStoreController() != null) {
					AppMsgVo vo = new Gson().fromJson(data, AppMsgVo.class);
					// The red dot is raised before the controller runs, even if a custom observer
					// later claims the message.
					CacheUtil.getInstance().setAppMsgChatRoomRedDot(true);
					int count = ICContext.getInstance().getAppStoreController().processAppMsg(vo);
					boolean isHandlingMessage = false;
					// A registered custom observer claims the message by returning true, in which
					// case this code writes no chat-room row and triggers no list refresh.
					if (MessageSubject.getInstance().getCustomMessageObserver() != null) {
						isHandlingMessage = MessageSubject.getInstance().getCustomMessageObserver()
								.prosscessThirtPartMsg(sendCallBackToServer, count, messageId, type, data);
					}
					if (!isHandlingMessage) {
						ContentValues values = ChatFactory.getInstance().buildContentValuesByAppMsg(vo, count);
						ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(values, TYPE_APP_MESSAGE);
						if (ICContext.getInstance().getMessageController() != null) {
							ICContext.getInstance().getMessageController().refreshMessageList();
						}
					}
				}
				break;
			case TYPE_WC_MESSAGE:
				boolean isHandlingMessage = false;
				if (!TextUtils.isEmpty(data)) {
					WCNoticeMsgVo vo = new Gson().fromJson(data, WCNoticeMsgVo.class);
					// The notification id is attached before the controller sees the object.
					vo.messageId = messageId;
					if (ICContext.getInstance().getWCController() != null && vo != null
							&& !TextUtils.isEmpty(vo.type)) {
						int count = ICContext.getInstance().getWCController().processWCNoticeMsg(vo);
						// Only a positive count from the controller leads to the observer, the
						// chat-room upsert, the stored marker and the list refresh; 0 or less ends
						// the case.
						if (count > 0) {
							if (MessageSubject.getInstance().getCustomMessageObserver() != null) {
								isHandlingMessage = MessageSubject.getInstance().getCustomMessageObserver()
										.prosscessThirtPartMsg(sendCallBackToServer, count, messageId, type, data);
							}
							if (!isHandlingMessage) {
								ContentValues values = ChatFactory.getInstance().buildContentValuesByAppMsg(vo, count);
								ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(values, TYPE_WC_MESSAGE);
								// Records "1" under wcNoticeCountChange in app data; the
								// BIZ_NOTIFY branch writes the same marker.
								CacheUtil.getInstance().saveAppData("wcNoticeCountChange", "1");
								if (ICContext.getInstance().getMessageController() != null) {
									ICContext.getInstance().getMessageController().refreshMessageList();
								}
							}
						}
					}
				}
				break;
			case TYPE_CLEAR_BADGE:
				// Without data the app-message red dot is cleared as a whole; with data the
				// serialized object goes to updateAppRedDotStatus with false.
				if (TextUtils.isEmpty(data)) {
					CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
				} else {
					// 清除红点
					if (ICContext.getInstance().getAppStoreController() != null) {
						ICContext.getInstance().getAppStoreController().updateAppRedDotStatus(data, false);
					}

				}
				break;
			case TYPE_READ_APP_MESSAGE:
				if (ICContext.getInstance().getAppStoreController() != null && !TextUtils.isEmpty(data)) {
					AppMsgReadVo vo = new Gson().fromJson(data, AppMsgReadVo.class);
					// A reset flag marks every app message read; otherwise only the listed ids are
					// marked, one call per id.
					if (vo.isReset()) {
						ICContext.getInstance().getAppStoreController().setAllAppMsgRead();
					} else {
						for (String id : vo.getMessageIdList()) {
							ICContext.getInstance().getAppStoreController().updateAppMsgReadStatus(id, true);
						}
					}
				}

				break;
			case EXCHANGE_EMAIL:
				Intent intent = new Intent();
				// The action string is built from the package name plus a fixed suffix rather than
				// taken from Constants; the list refresh afterwards passes true.
				String action = ICContext.getInstance().getAndroidContext().getPackageName() + ".action.EXCHANGE_EMAIL_NUM";
				intent.setAction(action);
				LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
				if (ICContext.getInstance().getMessageController() != null) {
					ICContext.getInstance().getMessageController().refreshMessageList(true);
				}

				break;
			case DEL_MESSAGE:
				// Reads data again as JSON; each id must be a JSON string, or the cast throws and
				// the case stops before anything is deleted.
				if (json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					if (dataJson.has("msgIds")) {
						JSONArray jsonArray = dataJson.getJSONArray("msgIds");
						if (jsonArray != null && jsonArray.length() > 0) {
							ArrayList<String> msgIds = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								String msgId = (String) jsonArray.get(i);
								msgIds.add(msgId);
							}
							// Rows are deleted first, then the same id list travels in the
							// broadcast extra "msgIds" so receivers get exactly the deleted ids.
							MessageDBUtil.getInstance().deleteMessages(msgIds);
							Intent intent1 = new Intent();
							String action1 = Constants.getClearMessageAction(ICContext.getInstance().getAndroidContext());
							intent1.setAction(action1);
							intent1.putStringArrayListExtra("msgIds", msgIds);
							LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent1);
							if (ICContext.getInstance().getMessageController() != null) {
								ICContext.getInstance().getMessageController().refreshMessageList();
							}
						}
					}
				}

				break;
			case MODIFY_USERNAME:
				modifyUserName(data);
				break;
			case MODIFY_HEADPIC:
				if (ICContext.getInstance().getMessageController() != null) {
					// The data string is passed to clearImageFile without being parsed.
					ICContext.getInstance().getMessageController().clearImageFile(data);
				}
				break;
			case WC_AUTHORIZATION:
				if (!TextUtils.isEmpty(data)) {
					if (ICContext.getInstance().getWCController() != null) {
						JSONObject jsonObject = json.getJSONObject("data");
						// Missing fields fall back to "0"; for example data {"wcId":"7"} calls
						// wcAuthorizationMsg("7", "0", "0").
						String wcId = "0";
						String createId = "0";
						String wctype = "0";
						if (jsonObject.has("wcId"))
							wcId = jsonObject.getString("wcId");
						if (jsonObject.has("createId"))
							createId = jsonObject.getString("createId");
						if (jsonObject.has("type"))
							wctype = jsonObject.getString("type");
						ICContext.getInstance().getWCController().wcAuthorizationMsg(wcId, createId, wctype);
						if (ICContext.getInstance().getMessageController() != null) {
							ICContext.getInstance().getMessageController().refreshMessageList();
						}
					}
				}
				break;
			case BIZ_NOTIFY:
				if (ICContext.getInstance().getIcBizMessageController() != null && !TextUtils.isEmpty(data)) {
					// processBizMsg returns a count; only a positive one upserts the BIZ_NOTIFY
					// chat room, records the wcNoticeCountChange marker and refreshes the list.
					int count = ICContext.getInstance().getIcBizMessageController().processBizMsg(data, messageId);
					if (count > 0) {
						ContentValues values = ChatFactory.getInstance().buildContentValuesByBiz(data, messageId, count);
						ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(values,  BIZ_NOTIFY);
						CacheUtil.getInstance().saveAppData("wcNoticeCountChange", "1");
						if (ICContext.getInstance().getMessageController() != null) {
							ICContext.getInstance().getMessageController().refreshMessageList();
						}
					}
				}
				break;
			case UNREAD:
				if (json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					// Both keys are then read with throwing getters, so a payload lacking either
					// one ends in the catch block without an update or broadcast.
					if (dataJson.has("msgId") || dataJson.has("unread")) {
						String msgId = dataJson.getString("msgId");
						int unread = dataJson.getInt("unread");
						MessageDBUtil.getInstance().updateMessageUnRead(msgId, unread);

						// The broadcast repeats the id and count and tags itself with type
						// "unread".
						Intent intentUnread = new Intent();
						String actionUnread = Constants.getMessageUnReadNumAction(ICContext.getInstance().getAndroidContext());
						intentUnread.setAction(actionUnread);
						intentUnread.putExtra("msgId", msgId);
						intentUnread.putExtra("unread", unread);
						intentUnread.putExtra("type", "unread");
						LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intentUnread);
					}
				}

				break;
			case GUOSEN:
				if (ICContext.getInstance().getIcBizMessageController() != null && !TextUtils.isEmpty(data)) {
					// Handled entirely by the business controller; nothing is written here.
					ICContext.getInstance().getIcBizMessageController().processGuosenMsg(data, messageId);
				}
				break;
			case MESSAGE_STATUS:
				if (json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					// msgIds and status are both read with throwing getters, so each must be
					// present for an update.
					if (dataJson.has("msgIds") || dataJson.has("status")) {
						JSONArray jsonArray = dataJson.getJSONArray("msgIds");
						int status = dataJson.getInt("status");
						if (jsonArray != null && jsonArray.length() > 0) {
							// Builds a quoted, comma-separated id list for updateMessageState: ids
							// a and b'c become 'a','b''c' once the trailing comma is removed.
							StringBuffer msgIds = new StringBuffer();
							for (int i = 0; i < jsonArray.length(); i++) {
								String msgId = (String) jsonArray.get(i);
								// 转义单引号，避免拼接 SQL 时被注入
								msgIds.append("'" + msgId.replace("'", "''") + "',");
							}
							// Runs only when at least one id was appended, so there is always a
							// trailing comma to remove.
							msgIds.deleteCharAt(msgIds.length() - 1);
							MessageDBUtil.getInstance().updateMessageState(msgIds.toString(), status);
						}
					}
				}
				break;
			case FRIEND_NOTIFY:
				if (ICContext.getInstance().getMyContactsController() != null) {
					// Receives the raw content string, not the data object.
					ICContext.getInstance().getMyContactsController().friendMsgNotice(messageId, content);
				}
				break;
			case PN_MENU_CHANGED:
				if (json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					if (dataJson.has("pnid")) {
						String pnid = dataJson.getString("pnid");
						// menu is read with a throwing getter, so a payload with pnid but no menu
						// updates nothing.
						String menu = dataJson.getString("menu");
						ChatDBUtil.getInstance().updateChatRoomOfficeAccountMenu(pnid, menu);
					}
				}
				break;
			case PN_TOPNUM_CHANGED:
				if (json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					// Both keys must be present; orderNumber is read as a string and passed on
					// unparsed.
					if (dataJson.has("chatId") && dataJson.has("orderNumber")) {
						String chatId = dataJson.getString("chatId");
						String orderNumber = dataJson.getString("orderNumber");
						ChatDBUtil.getInstance().updateChatRoomOfficeAccountOrder(chatId, orderNumber);

						if (ICContext.getInstance().getMessageController() != null) {
							ICContext.getInstance().getMessageController().refreshMessageList();
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any parse or runtime error in any branch ends here, so the caller never learns that
			// a message failed.
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户名称
	 */
	public static void modifyUserName(String data) {
		try {
			// Errors, such as data that is empty or lacks userId or userName, are swallowed
			// without logging and leave member names unchanged.
			JSONObject dataObj = new JSONObject(data);
			String userId = dataObj.getString("userId");
			String userName = dataObj.getString("userName");
			ChatMemberDBUtil.getInstance().updateMemberName(userId, userName);
		} catch (Exception e) {
		}
	}
}
