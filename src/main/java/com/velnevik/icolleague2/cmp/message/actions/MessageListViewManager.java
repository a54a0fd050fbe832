/*
 * Runs the message list of a chat screen. It loads pages of messages from the local SQLite store,
 * asks the server for matching ranges, merges messages pushed by the server, and shows outgoing
 * text and attachment messages before the server confirms them. Server messages reach receive()
 * through MessageSubject and are re-posted to the inner handler, which does all list updates.
 * Upload completions reach notifyMessage, which sends the attachment message once the upload is
 * done. currentMessageList is the model handed to ChatAdapter: older pages go in at the front and
 * new messages at the end, and messageVector holds the IDs already known so duplicates are
 * skipped. Call init after the activity has set its layout, and call destoryMessageListViewManager
 * when the screen closes.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.adapter.ChatAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.CommandEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.resource.ICResourceControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.util.MessageLocalUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.view.MsgListView;
import com.velnevik.icolleague2.cmp.message.view.ResendListener;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.ListViewUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * class description：处理聊天界面消息相关的类
 */
public class MessageListViewManager extends Handler implements MsgListView.IXListViewListener, ResendListener, IMessageObserver, IResourceObserver {

	private static final String TAG = "MessageListViewManager";
	/**
	 * Row count asked of the local database and of the server for each page; loadSqlteData and
	 * responsePageMessages still add at most 10 messages per page to the list.
	 */
	private static final int PRE_LOAD_PAGE_SIZE = 20;
	private Context context;
	private TextView centerTitle;
	private MsgListView messageListView;
	/**
	 * IDs of messages already in the list or still being sent. Server pages and indications check
	 * it before adding, so an ID present here is replaced or skipped instead of being shown twice.
	 * A temporary send ID is removed when its Say_Response arrives and the server ID is added in
	 * its place.
	 */
	private Vector<String> messageVector = new Vector<String>();
	private ChatAdapter chatAdapter;
	/**
	 * The same list is passed to ChatAdapter.setData after each change; destroy sets it to null,
	 * and several entry points recreate an empty list when they find it null.
	 */
	private List<MessageUiVo> currentMessageList = new ArrayList<MessageUiVo>();
	private String chatId; // 聊天内存数据Id
	/**
	 * Cleared when a server page returns no records and on destroy; queryPageMessages and
	 * loadSqlteData stop early when it is false, and the paging loops set it to true before they
	 * start.
	 */
	private boolean isRunning = true;
	/**
	 * Paging cursor: the send time of the oldest loaded message, or the chat room's last time from
	 * the database when nothing is loaded.
	 */
	private long lastSendTime;
	/**
	 * True only with the chat-room constructor or after a matching CreateChat_Response. While
	 * false, text sends are stored locally but not sent, and attachment sends skip the local
	 * message insert.
	 */
	private boolean isChatRoomExist;
	private String contactId; // 联系人Id
	private String contactName; // 聊天对象的名称
	private ChatRoomVo chatRoomVo;
	/**
	 * One time stamp shared by the on-screen entry, the local insert and the chat room preview of
	 * a single text send, so all three carry the same send time.
	 */
	private long tempSendTime;
	private MessageTipManager messageTipManager;
	/**
	 * Set by onRefresh when the list was empty; it makes clearChatRoomBadgeNum write the newest
	 * loaded message into the chat room record.
	 */
	private boolean needUpdateMessageToChatRoom;
	private boolean isOfficeAccount; // 是否服务号

	/**
	 * Posted 3 seconds after a server page request made with no local rows, so the pull-to-refresh
	 * indicator stops even if no page answer arrives.
	 */
	Runnable stopRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// A pending post can still run after destroy has cleared messageListView, hence the
			// null check.
			if (messageListView != null) {
				messageListView.stopRefresh();
			}
		}
	};

	/**
	 * Holds the last response taken from a Say, CreateChat, Rescind or Delete message; it is read
	 * only inside the same handler pass.
	 */
	private IcolleagueProtocol.Response response;
	/**
	 * Rows of the most recent local page query, reversed in place and then trimmed by
	 * loadSqlteData.
	 */
	private ArrayList<MessageUiVo> requestMessageList;
	/**
	 * Set by transCreateChatRoom. While true, a successful CreateChat_Response is passed to
	 * ChatActivity.sendTranContent instead of replacing this screen's chatId.
	 */
	private boolean isForword = false; // 转发专用标记

	/**
	 * Constructor for an existing chat room: chatRoomVo must not be null, because its creator ID
	 * becomes contactId and isChatRoomExist starts true.
	 */
	public MessageListViewManager(Context context, String chatId, ChatRoomVo chatRoomVo, boolean isOfficeAccount) {
		this.context = context;
		this.chatId = chatId;
		this.isChatRoomExist = true;
		this.chatRoomVo = chatRoomVo;
		this.contactId = chatRoomVo.getCreaterId();
		this.isOfficeAccount = isOfficeAccount;
	}

	/**
	 * 创建无聊天室的consturctor
	 * 
	 * @param context
	 * @param memberId
	 * @param memberName
	 */
	public MessageListViewManager(Context context, String memberId, String memberName) {
		// chatId and chatRoomVo stay null here, so initCenterTitle later creates a temporary local
		// room and requests its creation on the server.
		this.context = context;
		this.contactId = memberId;
		this.contactName = memberName;
	}

	public String getChatId() {
		return chatId;
	}

	/**
	 * Also forwards the flag to the adapter when initData has already created it.
	 */
	public void setIsOfficeAccount(boolean isOfficeAccount) {
		this.isOfficeAccount = isOfficeAccount;
		if (chatAdapter != null) {
			chatAdapter.setIsOfficeAccount(isOfficeAccount);
		}
	}

	/**
	 * Passing null makes initCenterTitle create a new temporary room and send a create request, as
	 * for the member constructor.
	 */
	public void setChatRoomVo(ChatRoomVo chatRoomVo) {
		this.chatRoomVo = chatRoomVo;
		initCenterTitle();
		if (chatAdapter != null) {
			chatAdapter.setChatRoomVo(chatRoomVo, currentMessageList);
		}
	}

	/**
	 * Order matters: views are looked up first, initData then loads the first page, an optional
	 * jump to messageId follows, and the list listener is attached last, so pulls made before
	 * loading ends do not call onRefresh.
	 */
	public void init(String messageId) {
		initView((Activity) context);
		initData();
		if (!TextUtils.isEmpty(messageId)) {
			isRunning = true;
			// Pages back until messageId is among the loaded messages, until isRunning is
			// cleared, or until a page adds no local messages. getMessageInfo then posts a scroll
			// to it.
			while (!getMessageInfo(messageId) && isRunning) {
				// If onRefresh added nothing, for example when no local rows remain and only a
				// server request went out (its answer arrives later through the handler), the loop
				// stops instead of spinning.
				int loadedCount = currentMessageList.size();
				onRefresh();
				if (currentMessageList.size() == loadedCount) {
					break;
				}
			}
		}
		initListeners();
	}

	/**
	 * Scans the loaded list linearly. On a match it posts a what=2 message carrying the index, and
	 * the handler then calls setSelection on it.
	 */
	private Boolean getMessageInfo(String messageId) {
		for (int i = 0; i < currentMessageList.size(); i++) {
			if (messageId.equals(currentMessageList.get(i).getMessageId())) {
				// handler is null after destroy; the result is still true, but no scroll happens.
				if (handler != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = i;
					handler.sendMessage(msg);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 初始化界面数据
	 * 
	 * @param activity
	 * @Title: initView
	 * @return void
	 */
	private void initView(Activity activity) {
		// Both views must exist in the activity's layout; later steps such as initCenterTitle
		// write to centerTitle without checks.
		messageListView = (MsgListView) activity.findViewById(R.id.msg_listView);
		centerTitle = (TextView) activity.findViewById(R.id.header_bar_tv_title);
	}

	/**
	 * 初始化界面逻辑数据
	 * 
	 */
	private void initData() {
		// initCenterTitle runs before the badge clear and the first query because for a new
		// private chat it assigns chatId through createLocalTempChatRoom.
		addObservers();
		addMessageTipManager();
		initCenterTitle();
		if (isChatRoomExist) {
			clearChatRoomBadgeNum(chatId);
		}
		ListViewUtil.setOverScrollMode(messageListView);
		// The adapter starts with no data; loadSqlteData later fills it through setData.
		chatAdapter = new ChatAdapter(context, null, chatRoomVo, isOfficeAccount);
		chatAdapter.setResendListener(this);
		// Only pull-down refresh is used, and onLoadMore does nothing.
		messageListView.setPullLoadEnable(false); // 关闭滑动到底部时自动加载
		messageListView.setAdapter(chatAdapter);
		if (!chatAdapter.isEmpty()) {
			scrollBottom();
		}
		// The first page is read relative to this time, and onRefresh later moves the cursor to
		// the oldest loaded message.
		lastSendTime = MessageDBUtil.getInstance().queryLastChatRoomTime(chatId);
		// Cached so that queryPageMessages, when it finds no local rows, can ask the server from
		// this operate time instead of lastSendTime.
		CacheUtil.getInstance().setLastChatRoomOperateTime(chatId, MessageDBUtil.getInstance().getMessageOperateime(chatId));
		queryPageMessages(chatId, PRE_LOAD_PAGE_SIZE, lastSendTime, true);
	}

	/**
	 * With a room, the title is shown only when it is non-empty. Without one, a temporary room is
	 * created at once, and 500 ms later the server is asked to create the private chat; the answer
	 * is matched by temporary ID in the CreateChat_Response case.
	 */
	private void initCenterTitle() {
		if (chatRoomVo != null) {
			String title = chatRoomVo.getTitle();
			if (!TextUtils.isEmpty(title)) {
				centerTitle.setText(title);
			}
		} else {
			createLocalTempChatRoom();
			postDelayed(new Runnable() {
				@Override
				public void run() {
					sendCreatePrivateChatRequest();
				}
			}, 500);
		}
	}

	/**
	 * 聊天室不存在（无ID）创建临时的聊天室，并创建聊天信息
	 */
	private void createLocalTempChatRoom() {
		// A random UUID becomes the temporary chatId. The room is stored locally as a visible,
		// enabled private chat titled with contactName, and the server-side ID replaces it later
		// in the CreateChat_Response case.
		chatRoomVo = new ChatRoomVo();
		this.chatId = UUIDBuilder.getInstance().getRandomUUID();
		chatRoomVo.setChatId(this.chatId);
		chatRoomVo.setChatType(ChatType.PRIVATE);
		chatRoomVo.setCreaterId(contactId);
		chatRoomVo.setEnabled(true);
		chatRoomVo.setLastAction(System.currentTimeMillis());
		chatRoomVo.setNoticeCount(0);
		chatRoomVo.setTitle(contactName);
		centerTitle.setText(contactName);
		chatRoomVo.setTop(0);
		chatRoomVo.setVisible(true);
		ChatDBUtil.getInstance().addChatRoom(ChatFactory.getInstance().setChatRoomEntity(chatRoomVo));
	}

	private void sendCreatePrivateChatRequest() {
		// The temporary chat ID goes with the contact ID; CreateChat_Response echoes it as tempId,
		// which is how the answer is tied to this screen.
		MessageServiceUtil.createPrivateChat(chatRoomVo.getChatId(), chatRoomVo.getCreaterId());
	}

	/**
	 * 初始化消息通知类
	 * 
	 * @Title: addMessageTipManager
	 * @return void
	 */
	private void addMessageTipManager() {
		// The tip manager is built with the screen context and initialised right away.
		messageTipManager = new MessageTipManager(context);
		messageTipManager.init();
	}

	private void initListeners() {
		messageListView.setXListViewListener(this);
	}

	/**
	 * 
	 * @Title: destoryMessageListViewManager
	 * @Description: 销毁本类
	 * @return void
	 */
	public synchronized void destoryMessageListViewManager() {
		// isRunning is cleared first so paging loops and queries stop. The badge is cleared before
		// context and currentMessageList are set to null, because clearChatRoomBadgeNum reads
		// both. After this call most methods would dereference null fields, so the instance is not
		// reused.
		isRunning = false;
		removeObservers();
		messageVector.clear();
		if (isChatRoomExist) {
			clearChatRoomBadgeNum(chatId);
		}
		if (chatAdapter != null) {
			chatAdapter.clearHandler();
		}
		// With handler null, scrollBottom, receive and getMessageInfo post nothing.
		handler = null;
		chatAdapter = null;
		requestMessageList = null;
		currentMessageList = null;
		messageTipManager = null;
		messageListView = null;
		chatRoomVo = null;
		response = null;
		stopRefreshRunnable = null;
		context = null;
	}

	/**
	 * @Title: clearChatRoomBadgeNum
	 * @param chatId
	 * @return void
	 */
	private void clearChatRoomBadgeNum(String chatId) {
		// An empty chatId skips every step, including the read indication to the server.
		if (TextUtils.isEmpty(chatId)) {
			return;
		}
		// The newest loaded message, the last element, becomes the chat room's latest message;
		// this happens only after onRefresh found the list empty.
		if (needUpdateMessageToChatRoom) {
			if (currentMessageList != null && currentMessageList.size() > 0) {
				MessageUiVo messageUiVo = currentMessageList.get(currentMessageList.size() - 1);
				ChatDBUtil.getInstance().updateChatRoom(chatId, messageUiVo);
			}
		}
		if (context != null) {
			// The current draft from the input box goes along with the badge reset; context is
			// null once destroy has run.
			ChatDBUtil.getInstance().clearChatRoomBadgeNum(chatId, ((ChatActivity) context).getInputEditTextContent());
		}
		// Tells the server the chat is being read.
		MessageServiceUtil.requestSetReadIndication(chatId, IcolleagueProtocol.MessageRecord.Type.SetChatingRead);
	}

	/**
	 * 添加观察者
	 */
	private void addObservers() {
		// Five message types are observed here; removeObservers must remove the same five or this
		// instance stays registered after destroy.
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.RescindMessage_Response);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.DeleteMessage_Response);
	}

	/**
	 * 移除观察者
	 */
	private void removeObservers() {
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Message_Indication);
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Say_Response);
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.RescindMessage_Response);
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.DeleteMessage_Response);
	}

	/**
	 * 打开网络设置
	 * 
	 * @Title: OpenDialog
	 * @return void
	 */
	private void OpenDialog() {
		// Network dialog: cancel only dismisses; confirm opens the system settings screen,
		// choosing ACTION_SETTINGS above API 10 and the wireless settings screen otherwise.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.base_dialog_notifyTitle).setMessage(R.string.base_toast_no_network)
				.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = null;
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							i = new Intent(android.provider.Settings.ACTION_SETTINGS);
						}
						else {
							i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						}
						// The intent is started from the stored context with
						// FLAG_ACTIVITY_NEW_TASK set.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 发送文本消息
	 * 
	 * @param toChatId
	 * @param content
	 * @param messageId
	 * @Title: sendTextMessage
	 * @return 无网络时返回false
	 */
	public boolean sendTextMessage(String toChatId, String content, String messageId) {
		// Without a network connection the dialog is shown and false is returned before anything
		// is stored or shown.
		if (!NetWorkUtil.isNetworkConnected(context)) {
			OpenDialog();
			return false;
		}
		// 生成一个临时消息Id
		if (TextUtils.isEmpty(messageId)) {
			messageId = UUIDBuilder.getInstance().getRandomUUID();
		}
		tempSendTime = System.currentTimeMillis();
		// The entry is shown only when the target is the open chat; for another chat the message
		// is still stored locally and sent.
		if (TextUtils.equals(toChatId, chatId)) {
			// The temporary ID is registered so a later indication with the same ID replaces the
			// entry instead of adding a second one.
			messageVector.add(messageId);
			MessageUiVo messageUiVo = MessageLocalUtil.getmInstance().buildTextMessageUiVo(toChatId, content, messageId,
					tempSendTime, SendStatus.SENDING);
			if (chatRoomVo != null) {
				// Rooms with feedback enabled start the message as UNREAD, others as IGNORE.
				int messageStatus = chatRoomVo.isFeedback() ? MessageStatus.UNREAD.getValue() : MessageStatus.IGNORE
						.getValue();
				messageUiVo.setMessageStatus(messageStatus);
			}
			// 未读数量设置同已读数量设置
			int totalCount = ((ChatActivity) context).getMemberTotal() - 1;
			if (totalCount <= 0) {
				totalCount = 0;
			}
			messageUiVo.setTotalCount(totalCount);
			messageUiVo.setNoticeCount(totalCount);
			currentMessageList.add(messageUiVo);
			chatAdapter.setData(currentMessageList);
			scrollBottom();
		}
		MessageLocalUtil.getmInstance().addTextMessage(toChatId, ChatEntityType.COLLEAGUE, content, messageId,
				tempSendTime, SendEntityStatus.SENDING);
		// While the room is not yet created on the server, the message is only stored locally. The
		// network is checked again because it may have dropped since the first check.
		if (isChatRoomExist) {
			// 网络已完成连接
			if (NetWorkUtil.isNetworkConnected(context)) {
				MessageServiceUtil.sendTextMessage(toChatId, messageId, content);
			}
		}
		// Updates the chat room's last-message preview with this text and its SENDING state.
		MessageLocalUtil.getmInstance().updateChatRoom(toChatId, content, messageId, tempSendTime,
				SendEntityStatus.SENDING, MimeEntityType.TEXT);

		return true;
	}
	
	
	
	
	
	/**
	 * Same flow as sendTextMessage, but it builds, stores and sends the message as an @ text, so
	 * resending a CHATING_AT message keeps its kind.
	 */
	public boolean sendChatAtTextMessage(String toChatId, String content, String messageId) {
		if (!NetWorkUtil.isNetworkConnected(context)) {
			OpenDialog();
			return false;
		}
		// 生成一个临时消息Id
		if (TextUtils.isEmpty(messageId)) {
			messageId = UUIDBuilder.getInstance().getRandomUUID();
		}
		tempSendTime = System.currentTimeMillis();
		if (TextUtils.equals(toChatId, chatId)) {
			messageVector.add(messageId);
			MessageUiVo messageUiVo = MessageLocalUtil.getmInstance().buildChatAtTextMessageUiVo(toChatId, content, messageId,
					tempSendTime, SendStatus.SENDING);
			if (chatRoomVo != null) {
				int messageStatus = chatRoomVo.isFeedback() ? MessageStatus.UNREAD.getValue() : MessageStatus.IGNORE
						.getValue();
				messageUiVo.setMessageStatus(messageStatus);
			}
			// 未读数量设置同已读数量设置
			int totalCount = ((ChatActivity) context).getMemberTotal() - 1;
			if (totalCount <= 0) {
				totalCount = 0;
			}
			messageUiVo.setTotalCount(totalCount);
			messageUiVo.setNoticeCount(totalCount);
			currentMessageList.add(messageUiVo);
			chatAdapter.setData(currentMessageList);
			scrollBottom();
		}
		MessageLocalUtil.getmInstance().addChatAtTextMessage(toChatId, ChatEntityType.COLLEAGUE, content, messageId,
				tempSendTime, SendEntityStatus.SENDING);
		if (isChatRoomExist) {
			// 网络已完成连接
			if (NetWorkUtil.isNetworkConnected(context)) {
				MessageServiceUtil.sendChatAtTextMessage(toChatId, messageId, content);
			}
		}
		MessageLocalUtil.getmInstance().updateChatRoom(toChatId, content, messageId, tempSendTime,
				SendEntityStatus.SENDING, MimeEntityType.TEXT);

		return true;
	}

	/**
	 * 发送图片消息
	 * 
	 * @param fileName
	 * @param filePath
	 * @param messageId
	 * @param isSmallBmp
	 * @Title: sendImageMessage
	 * @return void
	 */
	public void sendImageMessage(String fileName, String filePath, String messageId, boolean isSmallBmp) {
		// attachId is temporary; after upload notifyMessage swaps it for the server attachment ID
		// and sends the message. There is no network check here; the upload is queued either way.
		String attachId = UUIDBuilder.getInstance().getRandomUUID();
		// 判断消息Id是否存在
		if (TextUtils.isEmpty(messageId)) {
			messageId = UUIDBuilder.getInstance().getRandomUUID();
		}
		long sendTime = System.currentTimeMillis();
		// 发送图片时若不为小图，则转换为小图
		if (!isSmallBmp) {
			// Non-small images are first reduced to a smaller file. If that, or the given path,
			// yields an empty path, nothing is stored, uploaded or shown.
			filePath = BitmapUtil.getSmallBitmapPath2(filePath);
		}
		if (!TextUtils.isEmpty(filePath)) {
			// The file MD5 is stored with the message and attachment rows and put on the UI entry.
			String fileMd5 = MD5Util.getFileMD5(filePath);
			// Unlike the file, audio and video sends, local rows here depend only on the room
			// existing, not on the network state.
			if (isChatRoomExist) {
				MessageLocalUtil.getmInstance().addImageMessage(chatId, ChatEntityType.COLLEAGUE, attachId, fileName,
						filePath, fileMd5, messageId, sendTime, SendEntityStatus.SENDING);
				MessageLocalUtil.getmInstance().addImageAttach(attachId, fileName, filePath, fileMd5);
			}
			MessageLocalUtil.getmInstance().updateChatRoom(chatId, null, messageId, sendTime, SendEntityStatus.SENDING,
					MimeEntityType.IMAGE);
			MessageUiVo messageUiVo = MessageLocalUtil.getmInstance().buildImageMessageUiVo(chatId, messageId, sendTime,
					SendStatus.SENDING, attachId, fileName, filePath, fileMd5);
			if (chatRoomVo != null) {
				messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD.getValue()
						: MessageStatus.IGNORE.getValue());
			}
			// Registering before upload starts makes sure the completion for this attachId reaches
			// notifyMessage.
			ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
			ResourceTask resourceMessage = new ResourceTask();
			resourceMessage.setAdded(new Date());
			resourceMessage.setMessageId(messageId);
			resourceMessage.setChatId(chatId);
			resourceMessage.setTempAttachId(attachId);
			resourceMessage.setSourceFilePath(filePath);
			resourceMessage.setMethod(ResourceTaskMethod.UPLOAD);
			resourceMessage.setUrl(ConfigUtil.getInst().getFileUploadUrl());
			// Image uploads use a 2048 buffer and file uploads 1024, while audio, video, location
			// and rich text keep the task's default.
			resourceMessage.setBufferSize(2048);
			resourceMessage.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);
			ICResourceControl.getInstance().upload(chatId, resourceMessage);
			// The entry keeps its upload task so the adapter can reach it.
			messageUiVo.uploadTask = resourceMessage;
			// 未读数量设置同已读数量设置
			int totalCount = ((ChatActivity) context).getMemberTotal() - 1;
			if (totalCount <= 0) {
				totalCount = 0;
			}
			messageUiVo.setTotalCount(totalCount);
			messageUiVo.setNoticeCount(totalCount);
			currentMessageList.add(messageUiVo);
			chatAdapter.setData(currentMessageList);
			scrollBottom();
		}
	}

	/**
	 * 发送文件消息
	 * 
	 * @param fileName
	 * @param filePath
	 * @param messageId
	 * @Title: sendFileMessage
	 * @return void
	 */
	public void sendFileMessage(String fileName, String filePath, String messageId) {
		// Sends a file: the local message and attachment rows are written only when the room
		// exists and the network is up, while the preview update, UI entry and upload always go
		// ahead.
		String attachId = UUIDBuilder.getInstance().getRandomUUID();
		// 判断消息Id是否存在
		if (TextUtils.isEmpty(messageId)) {
			messageId = UUIDBuilder.getInstance().getRandomUUID();
		}
		long sendTime = System.currentTimeMillis();
		// 获取文件MD5值
		String fileMd5 = MD5Util.getFileMD5(filePath);
		if (isChatRoomExist) {
			// 网络已完成连接
			if (NetWorkUtil.isNetworkConnected(context)) {
				MessageLocalUtil.getmInstance().addFileMessage(chatId, ChatEntityType.COLLEAGUE, attachId, fileName,
						filePath, fileMd5, messageId, sendTime, SendEntityStatus.SENDING);
				MessageLocalUtil.getmInstance().addFileAttach(attachId, fileName, filePath, fileMd5);
			}
		}
		MessageLocalUtil.getmInstance().updateChatRoom(chatId, null, messageId, sendTime, SendEntityStatus.SENDING,
				MimeEntityType.APPLICATION);
		MessageUiVo messageUiVo = MessageLocalUtil.getmInstance().buildFileMessageUiVo(chatId, messageId, sendTime,
				SendStatus.SENDING, attachId, fileName, filePath, fileMd5);
		if(chatRoomVo != null){
			messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD.getValue() : MessageStatus.IGNORE.getValue());
		}
		ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
		ResourceTask resourceMessage = new ResourceTask();
		resourceMessage.setAdded(new Date());
		resourceMessage.setMessageId(messageId);
		resourceMessage.setChatId(chatId);
		resourceMessage.setTempAttachId(attachId);
		resourceMessage.setSourceFilePath(filePath);
		resourceMessage.setMethod(ResourceTaskMethod.UPLOAD);
		resourceMessage.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		resourceMessage.setBufferSize(1024);
		resourceMessage.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
		ICResourceControl.getInstance().upload(chatId, resourceMessage);
		messageUiVo.uploadTask = resourceMessage;
		// 未读数量设置同已读数量设置
		int totalCount = ((ChatActivity) context).getMemberTotal() - 1;
		if (totalCount <= 0) {
			totalCount = 0;
		}
		messageUiVo.setTotalCount(totalCount);
		messageUiVo.setNoticeCount(totalCount);
		currentMessageList.add(messageUiVo);
		chatAdapter.setData(currentMessageList);
		scrollBottom();
	}

	/**
	 * 发送音频消息
	 * 
	 * @param fileName
	 * @param filePath
	 * @param voiceTime
	 * @param messageId
	 * @Title: sendAudioMessage
	 * @return void
	 */
	public void sendAudioMessage(String fileName, String filePath, String voiceTime, String messageId) {
		// Audio follows the same path as files, and voiceTime travels with the local rows, the UI
		// entry and the upload task.
		String attachId = UUIDBuilder.getInstance().getRandomUUID();
		// 判断消息Id是否存在
		if (TextUtils.isEmpty(messageId)) {
			messageId = UUIDBuilder.getInstance().getRandomUUID();
		}
		long sendTime = System.currentTimeMillis();
		// 获取文件MD5值
		String fileMd5 = MD5Util.getFileMD5(filePath);
		if (isChatRoomExist) {
			// 网络已完成连接
			if (NetWorkUtil.isNetworkConnected(context)) {
				MessageLocalUtil.getmInstance().addAudioMessage(chatId, ChatEntityType.COLLEAGUE, attachId, fileName,
						filePath, fileMd5, voiceTime, messageId, sendTime, SendEntityStatus.SENDING);
				MessageLocalUtil.getmInstance().addAudioAttach(attachId, fileName, filePath, fileMd5, voiceTime);
			}
		}
		MessageLocalUtil.getmInstance().updateChatRoom(chatId, null, messageId, sendTime, SendEntityStatus.SENDING,
				MimeEntityType.AUDIO);
		MessageUiVo messageUiVo = MessageLocalUtil.getmInstance().buildAudioMessageUiVo(chatId, messageId, sendTime,
				SendStatus.SENDING, attachId, fileName, filePath, fileMd5, voiceTime);
		if (chatRoomVo != null) {
			messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD.getValue()
					: MessageStatus.IGNORE.getValue());
		}
		ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
		ResourceTask resourceMessage = new ResourceTask();
		resourceMessage.setAdded(new Date());
		resourceMessage.setMessageId(messageId);
		resourceMessage.setChatId(chatId);
		resourceMessage.setTempAttachId(attachId);
		resourceMessage.setSourceFilePath(filePath);
		resourceMessage.setMethod(ResourceTaskMethod.UPLOAD);
		resourceMessage.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		resourceMessage.setMimeType(IcolleagueProtocol.AttachmmentType.AUDIO);
		// The voice length goes with the upload so the resource layer can pass it on with the
		// attachment.
		resourceMessage.setAudioLenght(voiceTime);
		ICResourceControl.getInstance().upload(chatId, resourceMessage);
		messageUiVo.uploadTask = resourceMessage;
		int totalCount = ((ChatActivity) context).getMemberTotal() - 1;
		if (totalCount <= 0) {
			totalCount = 0;
		}
		messageUiVo.setTotalCount(totalCount);
		messageUiVo.setNoticeCount(totalCount);
		currentMessageList.add(messageUiVo);
		chatAdapter.setData(currentMessageList);
		scrollBottom();
	}

	/**
	 * 发送视频消息
	 * 
	 * @param fileName
	 * @param filePath
	 * @param messageId
	 * @Title: sendVideoMessage
	 * @return void
	 */
	public void sendVideoMessage(String fileName, String filePath, String messageId) {
		// Video follows the file path, except that the observer is registered before the UI entry
		// is built.
		String attachId = UUIDBuilder.getInstance().getRandomUUID();
		// 判断消息Id是否存在
		if (TextUtils.isEmpty(messageId)) {
			messageId = UUIDBuilder.getInstance().getRandomUUID();
		}
		long sendTime = System.currentTimeMillis();
		// 获取文件MD5值
		String fileMd5 = MD5Util.getFileMD5(filePath);
		if (isChatRoomExist) {
			// 网络已完成连接
			if (NetWorkUtil.isNetworkConnected(context)) {
				MessageLocalUtil.getmInstance().addVideoMessage(chatId, ChatEntityType.COLLEAGUE, attachId, fileName,
						filePath, fileMd5, messageId, sendTime, SendEntityStatus.SENDING);
				MessageLocalUtil.getmInstance().addVideoAttach(attachId, fileName, filePath, fileMd5);
			}
		}
		MessageLocalUtil.getmInstance().updateChatRoom(chatId, null, messageId, sendTime, SendEntityStatus.SENDING,
				MimeEntityType.VIDEO);
		ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
		MessageUiVo messageUiVo = MessageLocalUtil.getmInstance().buildVideoMessageUiVo(chatId, messageId, sendTime,
				SendStatus.SENDING, attachId, fileName, filePath, fileMd5);
		if (chatRoomVo != null) {
			messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD.getValue()
					: MessageStatus.IGNORE.getValue());
		}
		ResourceTask resourceMessage = new ResourceTask();
		resourceMessage.setAdded(new Date());
		resourceMessage.setMessageId(messageId);
		resourceMessage.setChatId(chatId);
		resourceMessage.setTempAttachId(attachId);
		resourceMessage.setSourceFilePath(filePath);
		resourceMessage.setMethod(ResourceTaskMethod.UPLOAD);
		resourceMessage.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		resourceMessage.setMimeType(IcolleagueProtocol.AttachmmentType.VIDEO);
		ICResourceControl.getInstance().upload(chatId, resourceMessage);
		messageUiVo.uploadTask = resourceMessage;
		// 未读数量设置同已读数量设置
		int totalCount = ((ChatActivity) context).getMemberTotal() - 1;
		if (totalCount <= 0) {
			totalCount = 0;
		}
		messageUiVo.setTotalCount(totalCount);
		messageUiVo.setNoticeCount(totalCount);
		currentMessageList.add(messageUiVo);
		chatAdapter.setData(currentMessageList);
		scrollBottom();
	}

	/**
	 * Location messages have no file: the upload task carries an empty source path and the text in
	 * setCont, and still goes through the resource layer, so notifyMessage sends the message after
	 * it completes.
	 */
	public void sendLocationMessage(String content, String messageId) {
		String attachId = UUIDBuilder.getInstance().getRandomUUID();
		// 判断消息Id是否存在
		if (TextUtils.isEmpty(messageId)) {
			messageId = UUIDBuilder.getInstance().getRandomUUID();
		}
		long sendTime = System.currentTimeMillis();

		if (isChatRoomExist) {
			// 网络已完成连接
			if (NetWorkUtil.isNetworkConnected(context)) {
				MessageLocalUtil.getmInstance().addLocationMessage(chatId, ChatEntityType.COLLEAGUE, attachId,
						messageId, sendTime, SendEntityStatus.SENDING, content);
				// The location attach row is keyed by chatId, not by attachId.
				MessageLocalUtil.getmInstance().addLocationAttach(chatId);
			}
		}
		MessageLocalUtil.getmInstance().updateChatRoom(chatId, content, messageId, sendTime, SendEntityStatus.SENDING,
				MimeEntityType.LOCATION);
		ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
		MessageUiVo messageUiVo = MessageLocalUtil.getmInstance().buildLocationMessageUiVo(chatId, content, messageId,
				sendTime, SendStatus.SENDING);
		if (chatRoomVo != null) {
			messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD.getValue()
					: MessageStatus.IGNORE.getValue());
		}
		ResourceTask resourceMessage = new ResourceTask();
		resourceMessage.setAdded(new Date());
		resourceMessage.setMessageId(messageId);
		resourceMessage.setChatId(chatId);
		resourceMessage.setTempAttachId(attachId);
		resourceMessage.setSourceFilePath("");
		resourceMessage.setMethod(ResourceTaskMethod.UPLOAD);
		resourceMessage.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		resourceMessage.setMimeType(IcolleagueProtocol.AttachmmentType.Location);
		resourceMessage.setCont(content);
		ICResourceControl.getInstance().upload(chatId, resourceMessage);
		messageUiVo.uploadTask = resourceMessage;
		// 未读数量设置同已读数量设置
		int totalCount = ((ChatActivity) context).getMemberTotal() - 1;
		if (totalCount <= 0) {
			totalCount = 0;
		}
		messageUiVo.setTotalCount(totalCount);
		messageUiVo.setNoticeCount(totalCount);
		currentMessageList.add(messageUiVo);
		chatAdapter.setData(currentMessageList);
		scrollBottom();
	}

	/**
	 * Rich text follows the location flow, using the EXPANDTEXT preview type and the RICHTEXT
	 * attachment type.
	 */
	public void sendExpandMessage(String content, String messageId) {
		String attachId = UUIDBuilder.getInstance().getRandomUUID();
		// 判断消息Id是否存在
		if (TextUtils.isEmpty(messageId)) {
			messageId = UUIDBuilder.getInstance().getRandomUUID();
		}
		long sendTime = System.currentTimeMillis();

		if (isChatRoomExist) {
			// 网络已完成连接
			if (NetWorkUtil.isNetworkConnected(context)) {
				MessageLocalUtil.getmInstance().addExpandMessage(this.chatId, ChatEntityType.COLLEAGUE, attachId,
						messageId, sendTime, SendEntityStatus.SENDING, content);
				MessageLocalUtil.getmInstance().addExpandAttach(this.chatId);
			}
		}
		MessageLocalUtil.getmInstance().updateChatRoom(this.chatId, content, messageId, sendTime,
				SendEntityStatus.SENDING, MimeEntityType.EXPANDTEXT);
		ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
		MessageUiVo messageUiVo = MessageLocalUtil.getmInstance().buildExpandMessageUiVo(this.chatId, content,
				messageId, sendTime, SendStatus.SENDING);
		if (chatRoomVo != null) {
			messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD.getValue()
					: MessageStatus.IGNORE.getValue());
		}
		ResourceTask resourceMessage = new ResourceTask();
		resourceMessage.setAdded(new Date());
		resourceMessage.setMessageId(messageId);
		resourceMessage.setChatId(this.chatId);
		resourceMessage.setTempAttachId(attachId);
		resourceMessage.setSourceFilePath("");
		resourceMessage.setMethod(ResourceTaskMethod.UPLOAD);
		resourceMessage.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		resourceMessage.setMimeType(IcolleagueProtocol.AttachmmentType.RICHTEXT);
		resourceMessage.setCont(content);
		ICResourceControl.getInstance().upload(this.chatId, resourceMessage);
		messageUiVo.uploadTask = resourceMessage;
		// 未读数量设置同已读数量设置
		int totalCount = ((ChatActivity) context).getMemberTotal() - 1;
		if (totalCount <= 0) {
			totalCount = 0;
		}
		messageUiVo.setTotalCount(totalCount);
		messageUiVo.setNoticeCount(totalCount);
		currentMessageList.add(messageUiVo);
		chatAdapter.setData(currentMessageList);
		scrollBottom();
	}

	/**
	 * 消息分页返回处理
	 * 
	 * @param message
	 * @Title: responsePageMessages
	 * @return void
	 */
	public void responsePageMessages(IcolleagueProtocol.Message message) {
		// Handles a server page: from the first 10 records, each ID not yet known is inserted at
		// index 0, so the page's order is reversed. Example: new records r0..r2 make the list
		// start r2, r1, r0. An empty or missing record list clears isRunning instead, which stops
		// further paging.
		List<IcolleagueProtocol.MessageRecord> messageRecords = message.getResponse().getChatingMessage().getMessageRecordList();
		// 当返回的聊天信息集合不为空时候
		if (messageRecords != null && !messageRecords.isEmpty()) {
			int total = messageRecords.size();
			for (int i = 0; i < (total > 10 ? 10 : total); i++) {
				IcolleagueProtocol.MessageRecord record = messageRecords.get(i);
				MessageUiVo messageUiVo = MessageFactory.getInstance().buildMessageUiVo(record);
				String messageId = messageUiVo.getMessageId();
				if (!messageVector.contains(messageId)) {
					// 最多添加10条
					if (i < 10) {
						currentMessageList.add(0, messageUiVo);
						messageVector.add(messageId);
					}
				}
			}
		}
		else {
			// 当消息中服务器返回的消息集合为null时候，将标识类变为false
			isRunning = false;
		}
		// The adapter is refreshed even when nothing was added, and the refresh indicator is
		// stopped in both cases.
		chatAdapter.setData(currentMessageList);
		// 将listVIew显示的子类位置保持上次刷新的位置
		if (messageListView != null) {
			// 确保currentMessageList不为空
			if (!currentMessageList.isEmpty()) {
				// Selects the position equal to the list size, as the comment above says, to keep
				// the list where the last refresh left it.
				messageListView.setSelection(currentMessageList.size());
			}
			messageListView.stopRefresh();
		}

	}

	/**
	 * 分页获取聊天消息
	 * 
	 * @param chatId
	 * @param pageSize
	 * @param lastSendTime
	 * @param isFirstPage
	 * @Title: queryPageMessages
	 * @return void
	 */
	public void queryPageMessages(String chatId, int pageSize, long lastSendTime, boolean isFirstPage) {
		// 查询sqlLite数据库
		requestMessageList = new ArrayList<MessageUiVo>();
		if (isFirstPage) {
			// 初次(第一页)查询
			requestMessageList = MessageDBUtil.getInstance().queryFirstPageMessagesByChatId(chatId, lastSendTime, pageSize);
		}
		else {
			// 分页查询
			requestMessageList = MessageDBUtil.getInstance().queryPageMessagesByChatId(chatId, lastSendTime, pageSize);
		}
		// Checked after the database read, so a destroy during the query stops before any server
		// request or UI change.
		if (!isRunning) {// isRunning为false时停止
			return;
		}
		// 反转查询到的本地记录顺序
		Collections.reverse(requestMessageList);
		int size = requestMessageList.size();
		if (size > 0) {
			if (NetWorkUtil.isNetworkConnected(context)) {
				// firstTime comes from the last element and secondTime from the first. thirdTime
				// is the 10th element's time when there are more than 10 rows and 0 otherwise.
				// Example: with 20 rows thirdTime is read at index 9, and with 8 rows it is 0. The
				// row count is sent too.
				final long firstTime = requestMessageList.get(size - 1).getSendTime();
				final long secondTime = requestMessageList.get(0).getSendTime();
				long thirdTime = 0;
				if (size > 10) {
					thirdTime = requestMessageList.get(9).getSendTime();
				}
				if (!isRunning) {
					return;
				}
				MessageServiceUtil.getChatMessages(chatId, firstTime, secondTime, thirdTime, PRE_LOAD_PAGE_SIZE, size);// 获取分页消息records
			}
			// Local rows are shown whether or not the server request went out.
			loadSqlteData(size, requestMessageList, chatId, isFirstPage);
		}
		else {
			// 当本地聊天记录一条也没有的时候
			if (size == 0 && NetWorkUtil.isNetworkConnected(context)) {
				long lastOperateTime = CacheUtil.getInstance().getLastChatRoomOperateTime(chatId);
				if (lastOperateTime > 0) {
					MessageServiceUtil.getChatMessages(chatId, lastOperateTime, lastOperateTime, lastOperateTime,
							PRE_LOAD_PAGE_SIZE, size);
				}
				else {
					MessageServiceUtil.getChatMessages(chatId, lastSendTime, 0, 0, PRE_LOAD_PAGE_SIZE, size);
				}
				// 每次请求数据通道都是耗时操作
				if (!isRunning) {
					return;
				}
				postDelayed(stopRefreshRunnable, 3000);
			}
		}
	}

	/**
	 * 追加sqlite数据
	 * 
	 * @param messages
	 */
	public void loadSqlteData(int size, ArrayList<MessageUiVo> messages, String chatId, boolean isFirstPage) {
		// Adds a local page at the front of the list. Only the last 10 rows are kept: with 20
		// rows, removeRange(0, 10) drops indices 0 to 9. messages is trimmed in place, so
		// requestMessageList shrinks as well.
		if (currentMessageList == null) {
			currentMessageList = new ArrayList<MessageUiVo>();
		}
		if (messages.size() > 10) {
			removeRange(messages, 0, messages.size() - 10);
		}
		currentMessageList.addAll(0, messages);
		// An adapter created here is built directly on currentMessageList.
		if (chatAdapter == null) {
			chatAdapter = new ChatAdapter(context, currentMessageList, chatRoomVo, isOfficeAccount);
		}
		else {
			chatAdapter.setData(currentMessageList);
		}
		// Collects IDs of received chat messages that still need a read receipt.
		List<String> messagesKey = new ArrayList<String>();
		if (!isRunning) {
			return;
		}
		// Every row's ID is recorded in messageVector before the audio skip, so audio rows are
		// still deduplicated.
		for (MessageUiVo vo : messages) {
			String msgId = vo.getMessageId();
			if (!messageVector.contains(msgId)) {
				messageVector.add(msgId);
			}
			// 音频消息不在此处反馈已读
			MimeType type = vo.getMimeType();
			if (type != null && type.equals(MimeType.AUDIO)) {
				continue;
			}
			// Only messages from other users, of command type CHATING or CHATING_AT, with status
			// NONE are marked read.
			if (!TextUtils.equals(CacheUtil.getInstance().getUserId(), vo.getSenderId())) {
				if ((vo.getCommandType().getVlaue() == CommandEntityType.CHATING.getValue() ||
						vo.getCommandType().getVlaue() == CommandEntityType.CHATING_AT.getValue() ) && vo.getMessageStatus() == MessageStatus.NONE.getValue()) {
					messagesKey.add(msgId);
				}
			}
			
			// 如果是@群聊，点击消息滚动后，需要把导航栏隐藏掉
			if (TextUtils.equals(chatRoomVo.getChatAtMessageId(), msgId)) {
				((ChatActivity)context).hideChatAtLayout();
			}
		}
		if (!isRunning) {
			return;
		}
		sendMessageFeedack(messagesKey);
		if (messageListView != null) {
			// The first page selects position size, the loaded row count; later pages select the
			// last index of the new batch. Example: 10 new rows give position 9, and an empty
			// batch gives 0.
			if (isFirstPage) {
				messageListView.setSelection(size);
			}
			else {
				int temCount = messages != null ? messages.size() : 0;
				messageListView.setSelection(temCount > 0 ? temCount - 1 : 0);
			}
			messageListView.stopRefresh();
		}
	}

	/**
	 * 消息反馈
	 *
	 * @param messagesKey
	 */
	private void sendMessageFeedack(List<String> messagesKey) {
		// The server call is made only when at least one ID was collected.
		if (null != messagesKey && messagesKey.size() > 0) {
			MessageServiceUtil.setMessageRead(messagesKey);
		}
	}

	/**
	 * 消息反馈
	 *
	 * @param vo
	 */
	private void sendMessageFeedack(MessageUiVo vo) {
		// 音频消息不在此处反馈已读
		MimeType type = vo.getMimeType();
		if (type != null && type.equals(MimeType.AUDIO)) {
			return;
		}
		// Single-message form of the read-receipt filter used in loadSqlteData: audio, own
		// messages, other command types and non-NONE statuses produce no request.
		List<String> messagesKey = new ArrayList<String>();
		if (!TextUtils.equals(CacheUtil.getInstance().getUserId(), vo.getSenderId())) {
			if ((vo.getCommandType().getVlaue() == CommandEntityType.CHATING.getValue() ||
					vo.getCommandType().getVlaue() == CommandEntityType.CHATING_AT.getValue()) && vo.getMessageStatus() == MessageStatus.NONE.getValue()) {
				messagesKey.add(vo.getMessageId());
			}
		}
		sendMessageFeedack(messagesKey);
	}

	/**
	 * 移除指定区间的信息集合数据
	 * 
	 * @param list
	 * @param startIndex
	 * @param endIndex
	 * @Title: removeRange
	 * @return void
	 */
	public void removeRange(List<MessageUiVo> list, int startIndex, int endIndex) {
		// Removes endIndex - startIndex items by repeatedly removing at startIndex, since each
		// removal shifts later items down. Example: (0, 10) on 20 items leaves the original items
		// 10 to 19. If fewer items remain from startIndex, List.remove throws
		// IndexOutOfBoundsException.
		for (int i = startIndex; i < endIndex; i++) {
			list.remove(startIndex);
		}
	}

	/**
	 * 更新临时消息的聊天室id
	 * 
	 * @param tempChatId
	 * @param newChatId
	 * @Title: updateTempMessages
	 * @return void
	 */
	public void updateTempMessages(String tempChatId, String newChatId) {
		// Loads the messages stored under the temporary chat, then sets newChatId on each of them
		// and on every in-memory entry with the same ID. Afterwards chatRoomVo takes the new ID
		// and is handed to the adapter. When the temporary chat has no stored messages nothing
		// here changes, including chatRoomVo's ID.
		ArrayList<MessageUiVo> messages = MessageDBUtil.getInstance().queryMessagesByChatId(tempChatId);
		if (!messages.isEmpty()) {
			for (MessageUiVo vo : messages) {
				String messageId = vo.getMessageId();
				vo.setChatId(newChatId);
				// 确保集合数据不为空
				if (!currentMessageList.isEmpty()) {
					for (int i = 0; i < currentMessageList.size(); i++) {
						if (messageId.equals(currentMessageList.get(i).getMessageId())) {
							currentMessageList.get(i).setChatId(newChatId);
						}
					}
				}
			}
			if (chatAdapter != null) {
				if (chatRoomVo != null) {
					chatRoomVo.setChatId(newChatId);
				}
				chatAdapter.setChatRoomVo(chatRoomVo, currentMessageList);
			}
		}
	}

	/**
	 * Uses the Looper of the thread that creates the manager. what=1 scrolls toward the bottom,
	 * what=2 selects index arg1, and any other message must carry a protocol message in obj, which
	 * is dispatched on its type number.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// The scroll runs only with at least two messages loaded.
				if (currentMessageList != null && currentMessageList.size() > 1) {
					messageListView.setSelection(currentMessageList.size() - 2);
					messageListView.setSelection(messageListView.getBottom());
					messageListView.setSelection(130);
				}
				return;
			}
			if (msg.what == 2) {
				messageListView.setSelection(msg.arg1);
				return;
			}
			// receive() posts with the default what of 0, so its messages reach this cast.
			IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
			switch (message.getType().getNumber()) {
				case 1000: { // Message_Indication
					// Only the first record of an indication is used. Types 1 and 2 are merged as
					// chat messages, 200 goes to updateMessageToUi, and other types are ignored.
					List<IcolleagueProtocol.MessageRecord> records = message.getIndication().getMsg().getMessageRecordList();
					if (null == records || records.isEmpty()) {
						break;
					}
					IcolleagueProtocol.MessageRecord msgRecord = records.get(0);
					switch (msgRecord.getType().getNumber()) {
						case 1:
						case 2: {
							// Concatenation with an empty string turns the chat ID into a String
							// before comparing it with this screen's chatId; records for other
							// chats are ignored.
							String toChatId = "" + msgRecord.getChatId();
							MessageUiVo vo = MessageFactory.getInstance().buildMessageUiVo(msgRecord);
							if (chatId.equals(toChatId)) {
								if (currentMessageList == null) {
									currentMessageList = new ArrayList<MessageUiVo>();
								}
								String key = vo.getMessageId();
								// A known ID replaces the newest entry with that ID, searching
								// from the end, and triggers a redraw. An unknown ID is appended
								// and recorded, gets a read receipt if it qualifies, and the list
								// scrolls to the bottom.
								if (messageVector.contains(key)) {
									for (int i = currentMessageList.size() - 1; i > -1; i--) {
										if (currentMessageList.get(i) != null ) {
											if (TextUtils.equals(currentMessageList.get(i).getMessageId(), key)) {
												currentMessageList.set(i, vo);
												break;
											}
										}
									}
									chatAdapter.notifyDataSetChanged();
								}
								else {
									currentMessageList.add(vo);
									messageVector.add(key);
									chatAdapter.setData(currentMessageList);
									sendMessageFeedack(vo);
									scrollBottom();
								}
							}
							break;
						}
						case 200: {
							updateMessageToUi(msgRecord);
							break;
						}
						default:
							break;
					}
					break;
				}
				// Send confirmation: the temporary ID leaves messageVector whatever the result. On
				// success the stored message is loaded by its server ID, and if it belongs to this
				// chat, the in-memory entry with the temporary ID takes the server ID and status,
				// counts, command type and attachment ID. On failure the server's error text is
				// shown as a toast.
				case 4: { // Say_Response
					response = message.getResponse();
					IcolleagueProtocol.SayResponse sayResponse = message.getResponse().getSay();
					boolean result = response.getResultFlag();
					String messageId = sayResponse.getMsgId();
					String oldId = sayResponse.getTempId();
					messageVector.remove(oldId);
					if (result) {
						MessageUiVo messageUiVo = MessageDBUtil.getInstance().queryMessageUiById(messageId);
						// update 更新uivo对象
						if (messageUiVo != null && TextUtils.equals(messageUiVo.getChatId(), chatId)) {
							// This break leaves the switch, so an empty list skips the adapter
							// refresh below.
							if (currentMessageList.isEmpty()) {
								break;
							}
							for (int i = currentMessageList.size() - 1; i > -1; i--) {
								if (currentMessageList.get(i) != null) {
									if (TextUtils.equals(currentMessageList.get(i).getMessageId(), oldId)) {
										currentMessageList.get(i).currentTime = System.currentTimeMillis();
										currentMessageList.get(i).setMessageId(messageId);
										currentMessageList.get(i).setTempMessageId(oldId);
										currentMessageList.get(i).setSendStatus(SendStatus.SEND_SUCCESS);
										// The sender fields are first set from the cached user;
										// the name is then overwritten with the stored message's
										// sender name.
										currentMessageList.get(i).setSenderId(CacheUtil.getInstance().getUserId());
										currentMessageList.get(i).setSenderName(CacheUtil.getInstance().getChineseName());
										if (messageUiVo != null) {
											currentMessageList.get(i).setSenderName(messageUiVo.getSenderName());
											currentMessageList.get(i).setMessageStatus(messageUiVo.getMessageStatus());
											currentMessageList.get(i).setNoticeCount(messageUiVo.getNoticeCount());
											// The total count is only raised, never lowered: a
											// local 4 with a stored 6 becomes 6, while a stored 3
											// leaves 4.
											if (currentMessageList.get(i).getTotalCount() < messageUiVo.getTotalCount()) {
												currentMessageList.get(i).setTotalCount(messageUiVo.getTotalCount());	
											}
											currentMessageList.get(i).setCommandType(messageUiVo.getCommandType());
											if (!TextUtils.isEmpty(messageUiVo.getAttachId())) {
												currentMessageList.get(i).setAttachId(messageUiVo.getAttachId());
											}
										}
										// The server ID is added to messageVector once, so a later
										// indication with it replaces the entry instead of
										// appending it.
										if (!isExist(messageId)) {
											messageVector.add(messageId);
										}
										break;
									}
								}
							}
							chatAdapter.setData(currentMessageList);
							scrollBottom();
							messageListView.invalidateViews();
						}
					}
					else {
						DialogUtil.showCustomToast(context, "" + response.getErrorDescription(), Gravity.CENTER);
					}
					break;
				}
				// On success in forwarding mode, the new chat ID goes to the activity for sending
				// the forwarded content. Otherwise, if the echoed temporary ID matches this
				// screen's chatId, the room is marked as existing, the activity gets the new ID
				// and the temporary messages are moved to it. On failure the error is toasted when
				// present and the activity finishes.
				case 10: { // CreateChat_Response
					response = message.getResponse();
					boolean success = response.getResultFlag();
					if (success) {
						IcolleagueProtocol.Chat chat = response.getCreateChat().getChat();
						String tempId = chat.getTempId();
						if (isForword) {
							ChatActivity activity = (ChatActivity) context;
							activity.sendTranContent(chat.getChatId());
						}
						else if (tempId.equals(chatId)) {
							isChatRoomExist = true;
							chatId = chat.getChatId();
							// Exceptions from updating the activity's chat ID are ignored, so
							// updateTempMessages still runs.
							try {
								((ChatActivity) context).setChatId(chatId);
							} catch (Exception e) {
							}
							updateTempMessages(tempId, chatId);
						}
					}
					else {
						String tip = response.getErrorDescription();
						if (!TextUtils.isEmpty(tip)) {
							Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
						}
						((Activity) context).finish();
					}
					break;
				}
				case 48: { // RescindMessage_Response
					// The progress dialog is dismissed on every response, and a toast appears only
					// on failure.
					DialogUtil.getInstance().cancelProgressDialog();
					response = message.getResponse();
					boolean success = response.getResultFlag();
					if (!success) {
						Toast.makeText(context, R.string.message_toast_rescind_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 50: { // DeleteMessage_Response
					// Same as the rescind case, with the delete-failure message.
					DialogUtil.getInstance().cancelProgressDialog();
					response = message.getResponse();
					boolean success = response.getResultFlag();
					if (!success) {
						Toast.makeText(context, R.string.message_toast_delete_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Page answers from getChatMessages are merged by responsePageMessages.
				case 20: { // 分页消息返回
					responsePageMessages(message);
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	/** 滚动消息到底部 */
	public void scrollBottom() {
		// Each call queues a what=1 message 200 ms ahead, so several quick calls each scroll once.
		if (null != handler) {
			handler.sendEmptyMessageDelayed(1, 200);
		}
	}

	@Override
	public void receive(IcolleagueProtocol.Message message) {
		if (null != handler) {
			android.os.Message msg = new android.os.Message();
			msg.obj = message;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void notifyMessage(ResourceMessage message) {
		// Only successful uploads are handled: the message ID is recorded, the temporary
		// attachment ID is replaced by the server ID in the message and attach tables, and the
		// attachment message is sent to the chat named in the resource message, not this screen's
		// chatId. Failures and other methods are ignored here.
		if (message.isSuccess()) {
			if (message.getMethod().equals(ResourceTaskMethod.UPLOAD)) {
				String chatId = message.getChatId();
				String messageId = message.getMessageId();
				String attachId = message.getAttachId();
				String tempAttachId = message.getTempAttachId();
				messageVector.add(messageId);
				MessageDBUtil.getInstance().updateAttachMessage(messageId, attachId);
				AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);
				MessageServiceUtil.sendAttachMessage(chatId, messageId, attachId, message.getContent());
			}
		}
	}

	@Override
	public void onRefresh() {
		// With messages loaded, the next older page is read before the oldest entry at index 0.
		// With none loaded, the first page is read again and needUpdateMessageToChatRoom is set.
		if (currentMessageList == null) {
			currentMessageList = new ArrayList<MessageUiVo>();
		}
		if (!currentMessageList.isEmpty()) {
			lastSendTime = currentMessageList.get(0).getSendTime();
			queryPageMessages(chatId, PRE_LOAD_PAGE_SIZE, lastSendTime, false);
		}
		else {
			needUpdateMessageToChatRoom = true;
			lastSendTime = MessageDBUtil.getInstance().queryLastChatRoomTime(chatId);
			queryPageMessages(chatId, PRE_LOAD_PAGE_SIZE, lastSendTime, true);
		}

	}

	@Override
	public void onResend(MessageUiVo messageUiVo) {
		if (messageUiVo == null) {
			return;
		}
		if (!currentMessageList.isEmpty()) {
			for (int i = 0; i < currentMessageList.size(); i++) {
				if (currentMessageList.get(i) != null && currentMessageList.get(i).getMessageId() != null) {
					if (currentMessageList.get(i).getMessageId().equals(messageUiVo.getMessageId())) {
						currentMessageList.remove(currentMessageList.get(i));
						chatAdapter.notifyDataSetChanged();
					}
				}

			}
		}
		long time = System.currentTimeMillis();
		String filePath = messageUiVo.getFilePath();
		String msgId = messageUiVo.getMessageId();
		String attachId = messageUiVo.getAttachId();
		String fileName = messageUiVo.getFileName();
		String fileMd5 = "";
		try {
			if (!TextUtils.isEmpty(filePath)) {
				fileMd5 = MD5Util.getFileMD5(filePath);
			}
		} catch (Exception e) {
		}
		MimeType mimeType = messageUiVo.getMimeType();
		// A null MIME type would make this switch throw, so resent entries must carry one.
		switch (mimeType) {
			case TEXT: {
				if (messageUiVo.getCommandType() != null && messageUiVo.getCommandType().getVlaue() == CommandEntityType.CHATING_AT.getValue()) {
					sendChatAtTextMessage(chatId, messageUiVo.getContent(), msgId);
				}
				else {
					sendTextMessage(chatId, messageUiVo.getContent(), msgId);
				}
				break;
			}
			case VIDEO: {
				sendVideoMessage(messageUiVo.getFileName(), messageUiVo.getFilePath(), msgId);
				break;
			}
			case APPLICATION: { // 附件类型的消息发送
				sendFileMessage(messageUiVo.getFileName(), messageUiVo.getFilePath(), msgId);
				break;
			}
			case AUDIO: {// 音频消息类型
				if (isChatRoomExist) {
					MessageLocalUtil.getmInstance().addAudioMessage(chatId, ChatEntityType.COLLEAGUE, attachId,
							fileName, filePath, fileMd5, messageUiVo.getVoiceTime(), msgId, time,
							SendEntityStatus.SENDING);
					MessageLocalUtil.getmInstance()
							.addAudioAttach(attachId, fileName, filePath, fileMd5, messageUiVo.getVoiceTime());
					MessageLocalUtil.getmInstance().updateChatRoom(chatId, null, msgId, time, SendEntityStatus.SENDING,
							MimeEntityType.AUDIO);
					currentMessageList.add(messageUiVo);
					chatAdapter.setData(currentMessageList);
					scrollBottom();
					ResourceTask resourceMessage = new ResourceTask();
					resourceMessage.setAdded(new Date());
					resourceMessage.setMessageId(msgId);
					resourceMessage.setChatId(chatId);
					resourceMessage.setTempAttachId(attachId);
					resourceMessage.setSourceFilePath(filePath);
					resourceMessage.setMethod(ResourceTaskMethod.UPLOAD);
					resourceMessage.setUrl(ConfigUtil.getInst().getFileUploadUrl());
					resourceMessage.setMimeType(IcolleagueProtocol.AttachmmentType.AUDIO);
					resourceMessage.setAudioLenght(messageUiVo.getVoiceTime());
					ICResourceControl.getInstance().upload(chatId, resourceMessage);
				}
				break;
			}
			case IMAGE: { // 图片消息类型
				if (!TextUtils.isEmpty(filePath)) {
					if (isChatRoomExist) {
						MessageLocalUtil.getmInstance().addImageMessage(chatId, ChatEntityType.COLLEAGUE,
								messageUiVo.getAttachId(), messageUiVo.getFileName(), filePath, fileMd5, msgId, time,
								SendEntityStatus.SENDING);
						MessageLocalUtil.getmInstance().addImageAttach(attachId, fileName, filePath, fileMd5);
						MessageLocalUtil.getmInstance().updateChatRoom(chatId, null, msgId, time,
								SendEntityStatus.SENDING, MimeEntityType.IMAGE);
						MessageUiVo messageUiVoTemp = MessageLocalUtil.getmInstance().buildImageMessageUiVo(chatId,
								msgId, time, SendStatus.SENDING, attachId, fileName, filePath, fileMd5);
						if (chatRoomVo != null) {
							messageUiVoTemp.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD.getValue()
									: MessageStatus.IGNORE.getValue());
						}
						currentMessageList.add(messageUiVoTemp);
						chatAdapter.setData(currentMessageList);
						scrollBottom();
						ResourceMessageSubject.getInstance().addObserver(this, attachId, msgId);
						ResourceTask resourceMessage = new ResourceTask();
						resourceMessage.setAdded(new Date());
						resourceMessage.setMessageId(msgId);
						resourceMessage.setChatId(chatId);
						resourceMessage.setIsRetry(true);
						resourceMessage.setTempAttachId(attachId);
						resourceMessage.setSourceFilePath(filePath);
						resourceMessage.setMethod(ResourceTaskMethod.UPLOAD);
						resourceMessage.setUrl(ConfigUtil.getInst().getFileUploadUrl());
						resourceMessage.setBufferSize(2048);
						resourceMessage.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);
						ICResourceControl.getInstance().upload(chatId, resourceMessage);
					}
				}
				break;
			}
			case LOCATION: {
				sendLocationMessage(messageUiVo.getContent(), msgId);
				break;
			}
			case EXPANDTEXT: {
				sendExpandMessage(messageUiVo.getContent(), msgId);
				break;
			}
			default:
				break;
		}

	}

	/**
	 * Pull-up loading is disabled in initData, and this method does nothing.
	 */
	@Override
	public void onLoadMore() {

	}

	public MsgListView getMessageListView() {
		return messageListView;
	}

	/**
	 * Requests a private chat under a random temporary ID and switches CreateChat_Response
	 * handling to the forwarding path.
	 */
	public void transCreateChatRoom(String contactId) {
		isForword = true;
		MessageServiceUtil.createPrivateChat(UUIDBuilder.getInstance().getRandomUUID(), contactId);
	}

	/**
	 * Linear scan of messageVector using equals on the stored IDs, so a null messageId simply
	 * returns false.
	 */
	public Boolean isExist(String messageId) {
		for (int i = 0; i < messageVector.size(); i++) {
			if (messageVector.get(i).equals(messageId))
				return true;
		}
		return false;
	}

	/**
	 * Handles type-200 indications for this chat. An entry with the same ID is replaced in place;
	 * otherwise the entry is appended, gets a read receipt and the list scrolls down. An empty
	 * list just gets the entry. Any exception, including from building the entry, is swallowed.
	 */
	public void updateMessageToUi(final IcolleagueProtocol.MessageRecord record) {
		try {
			final MessageUiVo messageUiVo = MessageFactory.getInstance().buildMessageUiVo(record);
			if (!TextUtils.equals(record.getChatId(), chatId)) {
				return;
			}
			if (currentMessageList == null) {
				currentMessageList = new ArrayList<MessageUiVo>();
			}

			if (currentMessageList.size() > 0) {
				boolean isExist = false;
				for (int i = currentMessageList.size() - 1; i >= 0; i--) {
					if (TextUtils.equals(currentMessageList.get(i).getMessageId(), messageUiVo.getMessageId())) {
						currentMessageList.remove(i);
						currentMessageList.add(i, messageUiVo);
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					currentMessageList.add(messageUiVo);
					sendMessageFeedack(messageUiVo);
					scrollBottom();
				}
			}
			else {
				currentMessageList.add(0, messageUiVo);
			}
			chatAdapter.setData(currentMessageList);
		} catch (Exception e) {
		}

	}

	/**
	 * Iterating from the end lets removals happen without shifting indices not yet visited. An
	 * empty list skips the adapter refresh.
	 */
	public void removeMsgs(List<String> messageIds) {
		if (messageIds == null) {
			return;
		}
		if (currentMessageList.size() > 0) {
			for (int i = currentMessageList.size() - 1; i >= 0; i--) {
				if (messageIds.contains(currentMessageList.get(i).getMessageId())) {
					currentMessageList.remove(i);
				}
			}
			chatAdapter.setData(currentMessageList);
		}
	}

	/**
	 * 根据messageId定位
	 * @param messageId
	 */
	public void selectedItemByMessageId(String messageId) {
		// Nothing happens when no messages are loaded. A message that is not loaded but exists in
		// the database is reached by paging back until it is found, isRunning goes false, or a
		// page adds no local messages.
		if (TextUtils.isEmpty(messageId)) {
			return;
		}
		// With a match, it is selected directly. isRunning is reset so paging can run even after
		// an earlier empty server page.
		if (currentMessageList.size() > 0) {
			boolean exist = false;
			for (int i = currentMessageList.size() - 1; i >= 0; i--) {
				if (TextUtils.equals(currentMessageList.get(i).getMessageId(), messageId)) {
					messageListView.setSelection(i);
					exist = true;
					break;
				}
			}
			isRunning = true;
			if (!exist) {
				 // Paging starts only if the message is in this chat's local database, so an
				 // unknown ID does not page through the whole history.
				 MessageUiVo messageUiVo = MessageDBUtil.getInstance().queryMessagesByChatIdAndMessageId(chatId, messageId);
				if (messageUiVo != null) {
					while (!getMessageInfo(messageId) && isRunning) {
						int loadedCount = currentMessageList.size();
						onRefresh();
						if (currentMessageList.size() == loadedCount) {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 更新未读消息数
	 * @param messageId
	 * @param count
	 */
	public void updateMessageUnReadNum(String messageId, int count) {
		// Counts only go down: notice count 4 with count 2 becomes 2, while count 5 is ignored and
		// the scan goes on to older entries. The scan stops at the first entry it lowers, and the
		// adapter is redrawn either way.
		if (messageId == null || currentMessageList == null) {
			return;
		}
		for (int i = currentMessageList.size() - 1; i >= 0; i--) {
			if (TextUtils.equals(messageId, currentMessageList.get(i).getMessageId())) {//update 目标消息
				if (currentMessageList.get(i).getNoticeCount() > count) {//only reduce
					currentMessageList.get(i).setNoticeCount(count);
					break;
				}
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新消息状态(针对语音消息)
	 * @param messageId
	 * @param messageStatus
	 */
	public void updateMessageStatus(String messageId, int messageStatus) {
		// An entry matches when the given string contains its ID as a substring. The newest match,
		// searching from the end, gets the status and is marked as audio-read.
		if (messageId == null || currentMessageList == null) {
			return;
		}
		for (int i = currentMessageList.size() - 1; i >= 0; i--) {
			if (messageId.contains(currentMessageList.get(i).getMessageId())) {//update 目标消息
				currentMessageList.get(i).setMessageStatus(messageStatus);
				currentMessageList.get(i).setIsAudioRead(true);
				break;
				}
			}
		chatAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 清空当前会话数据
	 */
	public void clearData() {
		// Only the list is cleared; messageVector keeps its IDs, so those messages are still
		// treated as known when they arrive again.
		if (currentMessageList != null) {
			currentMessageList.clear();
		}
		chatAdapter.notifyDataSetChanged();
	}
}
