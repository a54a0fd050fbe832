/*
 * Runs the chat screen for one conversation, either a chat room opened by its id or a one-to-one
 * chat opened by a contact id. onCreate reads the launch extras and the locally stored room row,
 * then draws either the custom menu bar or the input bar, builds the message list, and registers
 * for local broadcasts and protocol messages. About 200 ms later it builds the emoji and "more"
 * panels and the voice managers, attaches the listeners, and asks the server for the room details.
 * Typed text, picker results routed through onActivityResult, and press-to-talk touches handled in
 * onTouchEvent all end up in send calls on messageListViewManager. Server replies reach MyHandler
 * on the main thread, and broadcasts reach UpdateChatReceiver, which refreshes the list or closes
 * the screen. chatId, mChatRoomVo, chatAtContactMap, isVoiceShow and flag are shared across these
 * paths, and onDestroy nulls most fields through destroyView.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.cmp.message.actions.AudioModeManger;
import com.velnevik.icolleague2.cmp.message.actions.MessageListViewManager;
import com.velnevik.icolleague2.cmp.message.actions.MoreViewPagerManager;
import com.velnevik.icolleague2.cmp.message.actions.VoiceModeManager;
import com.velnevik.icolleague2.cmp.message.actions.VoiceRecordManager;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MenuBean;
import com.velnevik.icolleague2.cmp.message.service.bean.PublicAccountMenuBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.resource.ICResourceControl;
import com.velnevik.icolleague2.cmp.message.service.response.MessageIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.util.MessageSendUtil;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.emotion.FaceViewPagerManager;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.GetBusinessMenuRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatDetailResponse;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetSubject;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.QuickVerticalAction;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for checkbox changes on the emoji and "more" toggles and for protocol messages from
 * MessageSubject. Both sensor callbacks are empty. The unchecked warning being suppressed comes
 * from casting the "NAME_LIST" extra to a contact list.
 */
@SuppressWarnings("unchecked")
public class ChatActivity extends ChatBaseActivity implements SensorEventListener,
		CompoundButton.OnCheckedChangeListener, IMessageObserver {
	public static final String TAG = "ChatActivity";
	private LinearLayout inputLinearLayout;// 消息输入栏
	private LinearLayout menuLinearLayout;
	private LinearLayout menuLayout;
	private TextView startAudioBtn;// 按钮语音录制
	private RelativeLayout cancelAreaLayout;// 取消录音
	private CheckBox faceCb;// 打开表情
	private CheckBox toggleAudioIv;// 切换语音输入
	private CheckBox moreCb;// 打开更多
	/**
	 * True while the press-to-talk button replaces the text box. initRecordView switches it on and
	 * off, opening the emoji or "more" panel sets it back to false, and onTouchEvent only starts
	 * or stops recording while it is true.
	 */
	private boolean isVoiceShow = false;// 按钮语音显示状态
	private LinearLayout moreLinearLayout;// 更多面板
	private LinearLayout faceLinearLayout;// 表情面板
	private RelativeLayout animAreaLayout;// 录音动画面板
	private EditText inputMsgEtv;// 输入框
	private Button sendTextBtn;// 发送消息按钮
	private ImageButton moreBtn; // 更多实现群聊管理
	private TextView backTv;
	private TextView mTitleTv;
	private TextView mTitleNumTv;

	/**
	 * Holds a ChatType value. initMenu copies it from the stored room, and initMessage replaces it
	 * with PRIVATE when no room exists. The "@" mention picker is only offered when this is
	 * DISCUSS, COLLEAGUE or DEPART.
	 */
	private int chatType = 1;// 聊天类型，单聊，订阅，部门群，私聊群
	/**
	 * Read from the launch intent. It decides which MessageListViewManager constructor initMessage
	 * uses: room id, or contact id and name.
	 */
	private boolean isChatRoomExist;
	private LinearLayout chatAtLayout;// @人的布局
	private ImageView chatAtIv;// 收取@人的头像
	private ImageView hideMenuIv;
	private CheckBox showMenuIv;

	/**
	 * Name of the camera photo. It is read back from CacheUtil when the capture result (request
	 * 51) arrives, because onRequestPermissionsResult saved it there before launching the camera.
	 */
	private String choosePicName;
	/**
	 * Message to jump to when the screen opens. While it is set, initData does not scroll the list
	 * to the bottom.
	 */
	private String mMessageId;

	/**
	 * Locally stored row for this room. It is null for a one-to-one chat that has no room yet. It
	 * is read again after an info screen returns, after a member-change broadcast, in
	 * getChatTitle, and one second after setChatId.
	 */
	private ChatRoomVo mChatRoomVo;

	private File voiceFile;
	private String voiceFileName;
	private String voiceFilePath;
	private String videoFileName;
	private String videoFilePath;

	/**
	 * Recording state for onTouchEvent: 1 means idle, 2 means a press on the record button has
	 * started recording. ACTION_UP and ACTION_MOVE are handled only in state 2, and ACTION_DOWN
	 * only in state 1.
	 */
	private int flag = 1;
	/**
	 * Wall-clock milliseconds at press and release. Their difference is the recording length that
	 * is checked against 500 ms and rounded up to whole seconds.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * Picker flag "select_full_image", which defaults to true when the extra is absent. It is
	 * passed to sendImageMessage for each chosen picture.
	 */
	private boolean unCompressImage = true;
	private String contactName;// 显示的名字 部门或同事名
	private String chatId;
	private MessageListViewManager messageListViewManager;
	private FaceViewPagerManager facePagerManager;
	private MoreViewPagerManager moreViewPagerManager;

	private VoiceModeManager voiceModeManager;
	private AudioModeManger audioModeManger;
	private VoiceRecordManager voiceRecordManager;

	private ArrayList<String> chooseImageList = new ArrayList<String>();
	private ArrayList<String> choseeFiles = new ArrayList<String>();

	/**
	 * Set only by showSoftInput and hideSoftInput. onCheckedChanged reads it to decide whether the
	 * keyboard has to be closed before a panel is shown.
	 */
	private boolean isShowSoftInput;
	private String contactId; // PrivateChat
	private View lineView;
	/**
	 * Attachment id of an image being forwarded. sendTranContent checks it first, and
	 * sendImageMessage clears it after sending.
	 */
	private String mAttchId; // Transmit
	/**
	 * Text being forwarded. It is used when there is no attachment id and is cleared after
	 * sendTextMessage hands it off.
	 */
	private String mContent; // Transmit context
	/**
	 * Contacts mentioned in the input box, keyed by contact id. It is filled from the restored
	 * draft and by initAtContact, emptied when the box becomes empty, and read by getChatAtText to
	 * build the mention markup.
	 */
	private Map<String, ContactVo> chatAtContactMap = new HashMap<String, ContactVo>();
	/**
	 * Member count from the server room details. getMemberTotal returns it, and it stays 0 until a
	 * detail response arrives.
	 */
	private int memberSize = 0; // 群成员数目
	private boolean isOfficeAccount;
	private UpdateChatReceiver closeChatReceiver;// 接收关闭的通知（解散或退出群聊时）
	/**
	 * Created after the protocol observers are registered and nulled by destroyView. receive()
	 * drops messages whenever it is null.
	 */
	private MyHandler myHandler;
	private TextView netSetTv;

	/**
	 * Unread total for all chats minus this room's own count. It is shown in brackets on the back
	 * label.
	 */
	private int noticeCount = 0;

	/**
	 * Request code for the member picker that opens after "@" is typed. Its result is handled by
	 * initAtContact.
	 */
	private static final int REQUEST_CODE_OPEN_MY_GROUP_CHAT = 20;

	/**
	 * @param context
	 * @param type
	 *            "3" 时 id 为聊天室id，否则为联系人id
	 * @param id
	 * @param name
	 *            联系人名称
	 * @param messageId
	 *            需要定位的消息id
	 */
	public static void launch(Context context, String type, String id, String name, String messageId) {
		try {
			// With type "3" the id goes straight in as the chat id. For any other type the code
			// first looks for an existing room created by that contact and reuses it. Only when
			// none is found is a one-to-one chat opened by contact id, with the name passed when
			// it is non-empty.
			Intent intent = new Intent(context, ChatActivity.class);
			if (TextUtils.equals(type, "3")) {
				intent.putExtra("isChatRoomExist", true);
				intent.putExtra("chatId", id);
			} else {
				ChatRoomVo chatRoom = null;
				chatRoom = ChatDBUtil.getInstance().queryChatRoomByCreaterId(id);
				if (chatRoom != null && !TextUtils.isEmpty(chatRoom.getChatId())) {
					intent.putExtra("isChatRoomExist", true);
					intent.putExtra("chatId", chatRoom.getChatId() + "");
				} else {
					intent.putExtra("contactId", id);
					if (!TextUtils.isEmpty(name))
						intent.putExtra("contactName", name);
				}
			}
			// The message id is added only when non-empty, so initMessage sees null and the list
			// scrolls to the bottom.
			if (!TextUtils.isEmpty(messageId))
				intent.putExtra("messageId", messageId);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void setNavBarStyle(Activity activity) {
		// Colours the status bar with the cached "top-backgroud-color" app value.
		ICViewUtil.setColor(activity, CacheUtil.getInstance().getAppData("top-backgroud-color"), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
		// The receiver listens for five local actions (close chat, clear messages, send expand
		// message, member change, unread count) and is unregistered in onDestroy.
		closeChatReceiver = new UpdateChatReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.getCloseChatReceiverAction(this));
		intentFilter.addAction(Constants.getClearMessageAction(this));
		intentFilter.addAction(Constants.getSendExpandMessageAction(this));
		intentFilter.addAction(Constants.getMemberChangeAction(this));
		intentFilter.addAction(Constants.getMessageUnReadNumAction(this));
		LocalBroadcastManager.getInstance(this).registerReceiver(closeChatReceiver, intentFilter);

		// 设置优先下载的群聊ChatId
		ICResourceControl.getInstance().setFirstTaskChatId(chatId);

		// These three protocol subscriptions are removed one for one in onDestroy. Until myHandler
		// exists a few lines later, receive() ignores what arrives.
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.DissolveChat_Response);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.QuitChat_Response);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);

		// initMenu must run before initMessage. It sets chatId, mChatRoomVo, chatType and
		// isOfficeAccount, and initMessage passes those to the MessageListViewManager it creates.
		initMenu();
		initMessage();
		myHandler = new MyHandler(this);
		// Panel, voice and listener setup is posted 200 ms later on the main looper. initListeners
		// runs after initData because the checkbox handler calls moreViewPagerManager, which
		// initData creates.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				initData();
				initListeners();

			}
		}, 200);
		// The audio mode manager is created once, registered here and unregistered at the start of
		// onDestroy.
		if (audioModeManger == null) {
			audioModeManger = new AudioModeManger();
		}
		audioModeManger.register(this);
	}

	/**
	 * Fetches the custom menu for the given id with the version of the locally stored menu. It
	 * returns at once when the id is empty or the device is offline. Failures and non-"1000" codes
	 * are ignored and leave the stored menu in place.
	 */
	private void getMenuData(String chatId, String version) {
		if (TextUtils.isEmpty(chatId)) {
			return;
		}
		if (NetWorkUtil.isNetworkConnected(this)) {
			GetBusinessMenuRequest request = new GetBusinessMenuRequest(chatId, version);
			NetWork.getInstance().sendRequest(request, new NetWorkCallback() {

				@Override
				public void success(final String responseString, Response response, Object... obj) {
					// The callback may arrive after the screen started closing. Leaving early
					// avoids touching its views.
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								if (TextUtils.isEmpty(responseString)) {
								} else {
									// The response is parsed on the UI thread because initMenuView
									// changes view visibility. A parse error is swallowed by the
									// empty catch.
									JSONObject jsonObject = new JSONObject(responseString);
									String code = jsonObject.getString("code");
									if (TextUtils.equals(code, "1000")) {
										if (jsonObject.has("data")) {
											String menuJsons = jsonObject.getJSONObject("data").toString();
											initMenuView(menuJsons);
											// The new menu JSON is stored under this room's chat
											// id, so the next initMenu draws it before the network
											// is asked again.
											ChatDBUtil.getInstance().updateChatRoomMenu(mChatRoomVo.getChatId(),
													menuJsons);
										}
									}
								}
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void fail(int errorCode, String errorMsg, Object... obj) {

				}
			});
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen closes the keyboard, releases the bypassed view and stops any
		// recording or playback.
		hideSoftInput();
		setBypassedView(null);
		stopPlayAudio();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Each cleanup step is inside the try so that an exception still lets super.onDestroy run.
		try {
			if (audioModeManger != null) {
				audioModeManger.unregister();
			}
			setBypassedView(null);
			if (null != closeChatReceiver) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(closeChatReceiver);
			}

			voiceModeManager.destoryVoiceModeManager();
			voiceRecordManager.stopSpeexRecord();
			voiceRecordManager.stopRecordCountDown();
			voiceRecordManager.stopPlay();

			MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.QuitChat_Response);
			MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.DissolveChat_Response);
			MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Say_Response);

			ICResourceControl.getInstance().removeFirstTaskChatId();
			NetSubject.getInstance().removeObserver(netSetTv);
			// destroyView runs last because the steps above still use the fields it nulls.
			destroyView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While the emoji or "more" panel is open, back only closes both panels and restores their
		// toggle icons. A second back returns RESULT_OK and closes the screen.
		if (faceCb.isChecked() || moreCb.isChecked()) {
			hideFaceLayout();
			hideMoreLayout();
			Drawable drawable = getResources().getDrawable(R.drawable.chat_input_emoji_selector);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			faceCb.setCompoundDrawables(drawable, null, null, null);
			Drawable moreDrawable = getResources().getDrawable(R.drawable.chat_input_selector);
			moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
			moreCb.setCompoundDrawables(moreDrawable, null, null, null);
		} else {
			setResult(RESULT_OK);
			finish();

		}
	}

	@Override
	public void finish() {
		// The list manager is released before super.finish. The exit slides out to the right with
		// no enter animation.
		if (messageListViewManager != null) {
			messageListViewManager.destoryMessageListViewManager();
		}
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	/**
	 * 初始化聊天界面视图
	 */
	private void initView() {
		// mWatermarkIv is assigned here and filled in onResume with either the chat background or
		// the watermark picture.
		mWatermarkIv = (ImageView) findViewById(R.id.watermark_iv);
		backTv = (TextView) findViewById(R.id.header_bar_tv_back);

		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mTitleNumTv = (TextView) findViewById(R.id.header_bar_tv_title_right);
		moreBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);

		// 按钮语音录制
		startAudioBtn = (TextView) findViewById(R.id.say_btn);
		sendTextBtn = (Button) findViewById(R.id.send_btn);// 发送按钮
		faceCb = (CheckBox) findViewById(R.id.face_cb);// 表情按钮
		toggleAudioIv = (CheckBox) findViewById(R.id.voice_btn);// 录音按钮
		moreCb = (CheckBox) findViewById(R.id.more_cb);// 更多按钮

		inputMsgEtv = (EditText) findViewById(R.id.msg_et);
		lineView = findViewById(R.id.inputLine);
		inputLinearLayout = (LinearLayout) findViewById(R.id.inputBar);
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
		moreLinearLayout = (LinearLayout) findViewById(R.id.more_ll);
		menuLinearLayout = (LinearLayout) findViewById(R.id.chat_menu_layout);
		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		hideMenuIv = (ImageView) findViewById(R.id.chat_board_iv);
		showMenuIv = (CheckBox) findViewById(R.id.chat_menu_iv);
		chatAtIv = (ImageView) findViewById(R.id.chat_at_head_iv);
		netSetTv = (TextView) findViewById(R.id.push_chat_txt_netset);

		chatAtLayout = (LinearLayout) findViewById(R.id.chat_at_layout);

		// 录音动画面板
		animAreaLayout = (RelativeLayout) findViewById(R.id.voice_rcd_hint_anim_area);
		cancelAreaLayout = (RelativeLayout) findViewById(R.id.voice_rcd_hint_cancel_area);
		// The root layout may be absent. When present it is asked to fit system windows so content
		// is not drawn under the status bar.
		if (this.findViewById(R.id.rootLayout) != null) {
			findViewById(R.id.rootLayout).setFitsSystemWindows(true);
		}
	}

	private void initMenu() {
		// chatId is null for a one-to-one chat opened by contact id, and then mChatRoomVo stays
		// null and the menu and draft steps below are skipped.
		chatId = getIntent().getStringExtra("chatId");
		mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
		moreBtn.setBackgroundResource(R.drawable.chat_room_detail_selector);
		String draft = "";
		if (mChatRoomVo != null && mChatRoomVo.getChatType() != null) {
			chatType = mChatRoomVo.getChatType().getVlaue();
			contactId = mChatRoomVo.getCreaterId();
			// 服务号时，即订阅接收到的消息
			if (chatType == ChatType.SUBSCRIBE.getVlaue()) {
				// 是否是服务号管理员
				ChatMemberEntity entity = ChatMemberDBUtil.getInstance()
						.queryChatMemberManager(chatId);
				if (entity != null
						&& TextUtils
								.equals(entity.getContactId(), CacheUtil.getInstance().getUserId()))
					isOfficeAccount = true;
				isOfficeAccount = true;
			}

			draft = mChatRoomVo.getDraft();
			String menu = mChatRoomVo.getMenu();
			// The "@" banner appears only when the room has a stored chat-at message id, a
			// positive notice count, and a COLLEAGUE, DEPART or DISCUSS type. It shows the avatar
			// of that message's sender.
			if (!TextUtils.isEmpty(mChatRoomVo.getChatAtMessageId()) && mChatRoomVo.getNoticeCount() > 0
					&& (mChatRoomVo.getChatType() == ChatType.COLLEAGUE
							|| mChatRoomVo.getChatType() == ChatType.DEPART || mChatRoomVo.getChatType() == ChatType.DISCUSS)) {
				chatAtLayout.setVisibility(View.VISIBLE);
				String senderId = MessageDBUtil.getInstance()
						.queryMessageSenderIdByMessageId(mChatRoomVo.getChatAtMessageId());
				String url = ConfigUtil.getInst().getDownloadContactHeadUrl(senderId);
				ImageLoader luImageLoader = ImageLoader.getInstance();
				luImageLoader.displayImage(url, chatAtIv);
			}
			// The stored menu is drawn first. Its version, or "" when there is none, goes to
			// getMenuData, which may replace it from the server.
			String menuVersion = initMenuView(menu);
			getMenuData(mChatRoomVo.getCreaterId(), menuVersion);
		}
		// A draft is restored only when the input bar is visible, which initMenuView may have
		// prevented. The mention markup is split into contacts for chatAtContactMap and display
		// names for the box.
		if (inputLinearLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(draft)) {
			List<ContactVo> contactList = BaseUtil.getFormatContentToUserList(draft);
			String contentShowStr = BaseUtil.getFormatUserToName(draft);
			EmotionUtil emotionUtil = EmotionUtil.getInstance();
			SpannableString chatContentText = (SpannableString) emotionUtil.convertStringToSpannable(
					this, contentShowStr, EmotionType.CHAT_LIST);
			for (int i = 0; i < contactList.size(); i++) {
				chatAtContactMap.put(contactList.get(i).getContactId(), contactList.get(i));
			}
			inputMsgEtv.setText(chatContentText);
			// The caret goes to the end of the restored text, and the send button replaces the
			// "more" toggle just as afterTextChanged would for non-empty text.
			inputMsgEtv.setSelection(chatContentText.length());
			sendTextBtn.setEnabled(true);
			sendTextBtn.setVisibility(View.VISIBLE);
			moreCb.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the menu version, or "" when the JSON is empty or fails to parse. A non-empty menu
	 * list shows the menu bar and hides the input bar, with isDisp 1 adding both switch icons. An
	 * empty list hides the menu bar and shows the input bar only when isDisp is 1. Parse errors,
	 * including a null parse result, fall into the catch and show the input bar.
	 */
	private String initMenuView(String menuJson) {
		if (!TextUtils.isEmpty(menuJson)) {
			try {
				MenuBean menus = new Gson().fromJson(menuJson, MenuBean.class);
				if (menus.menus != null && menus.menus.size() > 0) {
					menuLinearLayout.setVisibility(View.VISIBLE);
					inputLinearLayout.setVisibility(View.GONE);
					initMenuLayout(menus.menus);
					if (menus.isDisp == 1) {
						hideMenuIv.setVisibility(View.VISIBLE);
						showMenuIv.setVisibility(View.VISIBLE);
					} else {
						hideMenuIv.setVisibility(View.GONE);
					}
				} else {
					menuLinearLayout.setVisibility(View.GONE);
					showMenuIv.setVisibility(View.GONE);
					if (menus.isDisp == 1) {
						inputLinearLayout.setVisibility(View.VISIBLE);
					} else {
						inputLinearLayout.setVisibility(View.GONE);
					}
				}
				return menus.version;
			} catch (Exception e) {
				inputLinearLayout.setVisibility(View.VISIBLE);
			}
		} else {
			inputLinearLayout.setVisibility(View.VISIBLE);
		}
		return "";
	}

	private void initMenuLayout(final List<PublicAccountMenuBean> menuBeans) {
		if (menuBeans != null) {
			// Old items are removed first, so calling this again after a network refresh replaces
			// the menu instead of appending to it.
			menuLayout.removeAllViews();
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			LinearLayout.LayoutParams lp = null;
			for (int i = 0; i < menuBeans.size(); i++) {
				final PublicAccountMenuBean publicAccountMenuBean = menuBeans.get(i);
				final View layout = layoutInflater.inflate(R.layout.chat_room_menu_item, null);
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Each item gets weight 1 at full size, so n items share the bar width equally;
				// for example, three items each take a third.
				lp.weight = 1;
				layout.setLayoutParams(lp);
				TextView menuText = (TextView) layout.findViewById(R.id.chat_menu_text);
				menuText.setText(publicAccountMenuBean.name);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// An item with children opens them in a popup anchored to the item. A
							// leaf item acts on its type, and only type 2 does anything.
							if (publicAccountMenuBean.children != null
									&& publicAccountMenuBean.children.size() > 0) {
								showChildMenu(layout, publicAccountMenuBean.children);
							} else {
								switch (publicAccountMenuBean.type) {
								case 1:
									break;
								case 2:
									if (ICContext.getInstance().getAppStoreController() != null) {
										String url = publicAccountMenuBean.url;
										if (!TextUtils.isEmpty(url)) {
											url = url.trim();
											if (!url.startsWith("http")) {
												url = "http://" + url;
											}
										}
										Intent intent = ICContext
												.getInstance()
												.getAppStoreController()
												.getWebViewPluginIntent(ChatActivity.this, url, "",
														publicAccountMenuBean.name, "4", "");
										// Request 111 makes onActivityResult reload the room
										// details and the stored room when the web view returns.
										startActivityForResult(intent, 111);
									} else {
                                        LogUtil.getInstance().infoLog(
                                                ChatActivity.class.getSimpleName()
                                                        + " ic AppStoreController is null");
                                    }
									break;
								case 3:
									break;
								default:
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				menuLayout.addView(layout);
			}
		}
	}

	private void showChildMenu(final View v, final List<PublicAccountMenuBean> menuBeans) {
		// Builds a vertical popup with one action per child, using the child's index as the action
		// id. Each click handles type 2 the same way as a top-level item and then dismisses the
		// popup, whatever the type.
		final QuickVerticalAction quickAction = new QuickVerticalAction(this, 1);
		for (int i = 0; i < menuBeans.size(); i++) {
			final PublicAccountMenuBean publicAccountMenuBean = menuBeans.get(i);
			ActionItem addMember = new ActionItem(i + "", publicAccountMenuBean.name);
			quickAction.addActionItem(addMember, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// The type is switched on as a string, so type 2 matches the "2" case.
						switch ("" + publicAccountMenuBean.type) {
						case "1":
							break;
						case "2":
							if (ICContext.getInstance().getAppStoreController() != null) {
								String url = publicAccountMenuBean.url;
								if (!TextUtils.isEmpty(url)) {
									url = url.trim();
									if (!url.startsWith("http")) {
										url = "http://" + url;
									}
								}
								Intent intent = ICContext.getInstance().getAppStoreController()
										.getWebViewPluginIntent(ChatActivity.this, url, "",
												publicAccountMenuBean.name, "4", "");
								startActivityForResult(intent, 111);
							}
							break;
						case "3":
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					quickAction.dismiss();
				}
			});
		}
		// The popup is shown under the tapped item with a 6 dp offset converted to pixels.
		quickAction.show(v, DisplayUtil.dip2px(this, 6));
	}

	/**
	 * 初始化标题栏及消息列表
	 */
	private void initMessage() {

		// 显示/隐藏 列表头部返回按钮
		backTv.setVisibility(View.VISIBLE);

		// 显示/隐藏 自定义菜单UI
		moreBtn.setVisibility(View.VISIBLE);
		// The offline banner is set from the current network state here. From initData on,
		// NetSubject is given the banner as an observer.
		netSetTv.setVisibility(NetWorkUtil.isNetworkConnected(this) ? View.GONE : View.VISIBLE);

		// 设置语音录制按钮相关显示属性
		toggleAudioIv.setTag(false);

		// With a room id the manager is built for that room with the stored row. Otherwise it is
		// built from the contact id and name, and chatType is forced to PRIVATE.
		isChatRoomExist = this.getIntent().getBooleanExtra("isChatRoomExist", false);
		if (isChatRoomExist) {// 群聊，部门群，
			chatId = getIntent().getStringExtra("chatId");
			messageListViewManager = new MessageListViewManager(this, chatId, mChatRoomVo,
					isOfficeAccount);
		} else {// 单聊
			chatType = ChatType.PRIVATE.getVlaue();
			contactId = getIntent().getStringExtra("contactId");
			contactName = getIntent().getStringExtra("contactName");
			messageListViewManager = new MessageListViewManager(this, contactId, contactName);
		}

		mMessageId = getIntent().getStringExtra("messageId");
		// init receives the message id to locate, or null to open at the latest messages.
		messageListViewManager.init(mMessageId);
	}

	/**
	 * Reloads the room from the server. It returns when chatId is empty and shows a network toast
	 * when offline. Server errors and parse failures are only printed.
	 */
	private void getChatRoomDetail() {
		if (TextUtils.isEmpty(chatId))
			return;
		if (NetWorkUtil.isNetworkConnected(this)) {
			MessageIndicationTool.getChatInfo(chatId, new NetWorkCallback() {

				@Override
				public void success(final String responseString, Response response, Object... obj) {
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								ChatDetailResponse chatDetailResponse = new Gson().fromJson(
										responseString, ChatDetailResponse.class);
								// For code "1006" the server's own message is shown and the screen
								// closes without touching local data.
								if (TextUtils.equals(chatDetailResponse.code, "1006")) {
									Toast.makeText(ChatActivity.this, chatDetailResponse.message,
											Toast.LENGTH_SHORT).show();
									finish();
									return;
								}
								if (TextUtils.equals(chatDetailResponse.code, "1000")
										&& chatDetailResponse.data != null) {
									// Status 0 for this room deletes the room, its messages and
									// its members from the local database before closing the
									// screen with a "not in group" toast.
									if (chatDetailResponse.data.status == 0) {
										ChatDBUtil.getInstance().deleteChatRoom(chatId);
										MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId);
										ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
										Toast.makeText(ChatActivity.this,
												R.string.message_toast_msg_not_in_group,
												Toast.LENGTH_SHORT).show();
										ChatActivity.this.finish();
									} else {
										// Only group types (DEPART, DISCUSS, COLLEAGUE) show the
										// member count next to the title, for example "(12)", but
										// memberSize is stored for every type.
										if (chatDetailResponse.data.chatType == ChatType.DEPART
												.getVlaue()
												|| chatDetailResponse.data.chatType == ChatType.DISCUSS
														.getVlaue()
												|| chatDetailResponse.data.chatType == ChatType.COLLEAGUE
														.getVlaue())
											mTitleNumTv.setText("(" + chatDetailResponse.data.memberSize
													+ ")");
										memberSize = chatDetailResponse.data.memberSize;
										// 显示chat
										mTitleTv.setText(chatDetailResponse.data.title);
										if (chatDetailResponse.data.chatType == ChatType.SUBSCRIBE
												.getVlaue()) {
											// A SUBSCRIBE room whose member level is LEAGUER turns
											// on isOfficeAccount and passes it to the list
											// manager. No branch here turns it back off.
											if (chatDetailResponse.data.memberLevel == MemberLevel.LEAGUER
													.getValue()) {
												isOfficeAccount = true;
												if (messageListViewManager != null)
													messageListViewManager.setIsOfficeAccount(true);
											}
										}
										// The title and count text just changed, so the title's
										// maximum width is measured again.
										initTitleWidth();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void fail(int code, String message, Object... obj) {

				}
			});
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化页面数据，包括底部表情菜单 文件,图片等操作
	 */
	private void initData() {
		// The emoji panel is tied to the input box so chosen emoji go into it. The "more" panel
		// lives in moreLinearLayout.
		facePagerManager = new FaceViewPagerManager(this, faceLinearLayout, inputMsgEtv);
		facePagerManager.init();
		moreViewPagerManager = new MoreViewPagerManager(this, moreLinearLayout);
		moreViewPagerManager.init();

		// 录制声音管理类，初始录制声音相关界面,监听
		voiceRecordManager = new VoiceRecordManager(this, animAreaLayout, cancelAreaLayout);
		voiceRecordManager.init();
		// 播放声音管理类，监听 添加 传感器
		voiceModeManager = new VoiceModeManager(this);
		voiceModeManager.init();
		// Registers the offline banner with NetSubject. onDestroy removes it.
		NetSubject.getInstance().addObserver(netSetTv);

		try {
			// The cached unread total is parsed, and this room's count is subtracted only when it
			// is not larger than the total. For example, a total of 120 with 30 in this room
			// leaves 90, shown as "(90)". A parse failure leaves 0 and a plain label.
			noticeCount = Integer.parseInt(CacheUtil.getInstance().getMessageUnReadCount());
			if (mChatRoomVo != null) {
				if (mChatRoomVo.getNoticeCount() <= noticeCount) {
					noticeCount -= mChatRoomVo.getNoticeCount();
				}
			}
		} catch (Exception e) {
		}

		if (noticeCount > 0) {
			// Counts above 99 are shown as "(99+)". For example, 150 with 20 in this room leaves
			// 130, which is shown as "(99+)".
			if (noticeCount > 99) {
				backTv.setText(getString(R.string.message_label_message_tag) + "(99+)  ");
			} else {
				backTv.setText(getString(R.string.message_label_message_tag) + "(" + noticeCount
						+ ")  ");
			}
		} else {
			backTv.setText(R.string.message_label_message_tag);
		}
		// Negative padding pulls the back arrow drawable 3 dp closer to the label text.
		backTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(this, 3));

		// With a message to locate, the list keeps the position chosen by init instead of jumping
		// to the bottom.
		if (TextUtils.isEmpty(mMessageId)) {
			messageListViewManager.scrollBottom();
		}
		initTitleWidth();
		getChatRoomDetail();
	}

	private void initTitleWidth() {
		// Posted so that it runs after layout and the back label and count views report real
		// widths. The title may use the screen width minus twice (8 dp + back width + count
		// width), leaving equal room on both sides. On a 1080 px screen with 8 dp = 24 px, a 200
		// px back label and a 60 px count, the limit is 1080 - 2 × 284 = 512 px.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				int width = DisplayUtil.getWidthPixel(ChatActivity.this);
				int extraWidth = DisplayUtil.dip2px(ChatActivity.this, 8) + backTv.getWidth()
						+ mTitleNumTv.getWidth();
				width = width - extraWidth * 2;
				mTitleTv.setMaxWidth(width);
			}
		});
	}

	/**
	 * 事件监听设置汇总 表情选项卡事件 更多选项卡事件 其他监听
	 */
	private void initListeners() {
		faceCb.setOnCheckedChangeListener(this);
		moreCb.setOnCheckedChangeListener(this);

		// Tapping the "@" banner scrolls the list to the message that mentioned the user and hides
		// the banner.
		chatAtLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageListViewManager.selectedItemByMessageId(mChatRoomVo.chatAtMessageId);
				chatAtLayout.setVisibility(View.GONE);
			}
		});

		// Touching the box closes both panels, raises the keyboard, resets the "more" icon and
		// scrolls to the newest message. It returns false so the EditText still handles the touch
		// and places the caret.
		inputMsgEtv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				hideFaceLayout();
				hideMoreLayout();
				showSoftInput();
				moreCb.setChecked(false);
				moreCb.setOnCheckedChangeListener(ChatActivity.this);
				Drawable moreDrawable = getResources().getDrawable(R.drawable.chat_input_selector);
				moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
				moreCb.setCompoundDrawables(moreDrawable, null, null, null);
				messageListViewManager.scrollBottom();
				return false;
			}
		});

		inputMsgEtv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The member picker is offered only in group chats, and only when exactly one
				// character was inserted (count == 1), so pasted text containing "@" does not open
				// it.
				if (chatType == ChatType.DISCUSS.getVlaue()
						|| chatType == ChatType.COLLEAGUE.getVlaue()
						|| chatType == ChatType.DEPART.getVlaue()) {
					if (count == 1) {
						String show = s.toString();
						int currentPosition = inputMsgEtv.getSelectionStart();

						// An "@" typed as the very first character opens the picker.
						if (currentPosition == 1 && show.startsWith("@")) {
							Intent intent = new Intent(ChatActivity.this, ChoiceMemberActivity.class);
							intent.putExtra("CHAT_ID", chatId);
							startActivityForResult(intent, REQUEST_CODE_OPEN_MY_GROUP_CHAT);
						} else {
							// Otherwise the typed character, the one before the caret, must be
							// "@", and the character before it must be neither a digit nor a Latin
							// letter. "hi @" opens the picker, while "mail@" and "5@" do not.
							if (currentPosition > 1) {
								String sendStr = show.substring(currentPosition - 2,
										currentPosition - 1);
								String currentStr = show.substring(currentPosition - 1,
										currentPosition);
								Pattern pattern = Pattern.compile("[0-9]*");
								Pattern reg2 = Pattern.compile("[a-zA-Z]");
								Matcher isNum = pattern.matcher(sendStr);
								Matcher isStr = reg2.matcher(sendStr);
								if (!isNum.matches() && !isStr.matches()
										&& TextUtils.equals(currentStr, "@")) {
									Intent intent = new Intent(ChatActivity.this, ChoiceMemberActivity.class);
									intent.putExtra("CHAT_ID", chatId);
									startActivityForResult(intent, REQUEST_CODE_OPEN_MY_GROUP_CHAT);
								}
							}

						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the send button in place of the "more" toggle. Emptying the
				// box reverses this and forgets every pending mention, so old mentions cannot
				// reappear in the next message.
				if (s.length() > 0) {
					sendTextBtn.setEnabled(true);
					sendTextBtn.setVisibility(View.VISIBLE);
					moreCb.setVisibility(View.GONE);
				} else {
					sendTextBtn.setEnabled(false);
					sendTextBtn.setVisibility(View.GONE);
					moreCb.setVisibility(View.VISIBLE);
					if (chatAtContactMap != null) {
						chatAtContactMap.clear();
					}
				}
			}
		});

		// 返回按钮
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// The two icons switch between the menu bar and the input bar. Only one of them is shown
		// at a time.
		showMenuIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuLinearLayout.setVisibility(View.VISIBLE);
				inputLinearLayout.setVisibility(View.GONE);
			}
		});

		hideMenuIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputLinearLayout.setVisibility(View.VISIBLE);
				menuLinearLayout.setVisibility(View.GONE);
			}
		});

		// 聊天详情按钮
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A one-to-one chat opened by contact id starts with no chatId, so it is asked
					// from the list manager. Nothing happens while neither has one.
					if (chatId == null) {
						chatId = messageListViewManager.getChatId();
					}
					if (chatId != null) {
						ChatType chatType = null;
						String createrId = null;
						// When no room row is cached, type and creator are read from the room's UI
						// row in the database.
						if (mChatRoomVo == null) {
							ChatRoomUiVo chatRoomUiVo = ChatDBUtil.getInstance()
									.queryChatRoomUiVoById(chatId);
							chatType = chatRoomUiVo.getChatType();
							createrId = chatRoomUiVo.getCreaterId();
						} else {
							chatType = mChatRoomVo.getChatType();
							createrId = mChatRoomVo.getCreaterId();
						}
						Intent intent = null;
						// PRIVATE opens the one-to-one info screen. SUBSCRIBE opens the service
						// account detail screen with the creator id, and shows a data error toast
						// when that id is empty. Every other type opens the group info screen.
						// Request 111 refreshes this screen on return.
						if (chatType == ChatType.PRIVATE) {
							intent = new Intent(ChatActivity.this, PrivateChatInfoActivity.class);
						} else if (chatType == ChatType.SUBSCRIBE) {// 服务号
							if (!TextUtils.isEmpty(createrId)) {
								intent = new Intent(ChatActivity.this, BusinessNoDetailActivity.class);
								intent.putExtra("id", createrId);
								intent.putExtra("fromChat", true);
							} else {
								Toast.makeText(ChatActivity.this,
										R.string.base_toast_data_exception, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
                            intent = new Intent(ChatActivity.this, GroupChatInfoActivity.class);
						}
						intent.putExtra("chatId", chatId);
						startActivityForResult(intent, 111);
					}

				} catch (Exception e) {
				}
			}
		});

		// 发送消息
		sendTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Empty text does nothing. Whitespace-only text gets an "empty message" toast,
					// and text longer than 200 characters gets a toast quoting that limit, so 201
					// characters are refused.
					String message = inputMsgEtv.getText().toString();
					if (!TextUtils.isEmpty(message)) {
						if (message.trim().isEmpty()) {
							DialogUtil.showCustomToast(v.getContext(),
									getString(R.string.message_toast_message_empty), Gravity.CENTER);
						} else {
							int length = 200;
							if (message.length() > length) {
								DialogUtil.showCustomToast(v.getContext(),
										getString(R.string.message_toast_message_max_long, length),
										Gravity.CENTER);
							} else {
								// If mention markup was inserted, the text differs from the
								// original and goes out as a chat-at message. Otherwise it is sent
								// as plain text.
								String message2 = getChatAtText(message);
								boolean isSentSuccess = false;
								if (TextUtils.equals(message, message2)) {
									isSentSuccess = messageListViewManager.sendTextMessage(chatId,
											message2, "");
								} else {
									isSentSuccess = messageListViewManager.sendChatAtTextMessage(
											chatId, message2, "");
								}
								// The box is cleared only when the manager reports success, so a
								// failed send keeps the text for another try.
								if (isSentSuccess)
									inputMsgEtv.setText("");
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});

		toggleAudioIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the record audio permission, the request is made under code 1006, and
				// onRequestPermissionsResult switches modes on a grant.
				if (!PermissionUtil.hasPermission(ChatActivity.this, PermissionUtil.RECORD_AUDIO)) {
					PermissionUtil.requestPermission(ChatActivity.this, PermissionUtil.RECORD_AUDIO,
							1006);
				} else {
					initRecordView();
				}
			}
		});

		// A touch going down on the list closes both panels and the keyboard and restores both
		// toggle icons. It returns false so the list can still scroll and handle item taps.
		messageListViewManager.getMessageListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideFaceLayout();
					hideMoreLayout();
					hideSoftInput();

					Drawable moreDrawable = getResources().getDrawable(R.drawable.chat_input_selector);
					moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
					moreCb.setCompoundDrawables(moreDrawable, null, null, null);
					Drawable drawable = getResources().getDrawable(R.drawable.chat_input_emoji_selector);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					faceCb.setCompoundDrawables(drawable, null, null, null);
				}
				return false;
			}
		});

		// This listener consumes nothing. Recording is driven by the activity's onTouchEvent,
		// which compares each touch with this button's position on screen.
		startAudioBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Switches between press-to-talk and typing. Entering voice mode puts the keyboard icon on the
	 * toggle, resets the icons of any checked panel toggle, hides the text box and its underline,
	 * shows the record button, and closes the panels and the keyboard. Leaving voice mode does the
	 * reverse and raises the keyboard.
	 */
	private void initRecordView() {
		if (!isVoiceShow) {
			toggleAudioIv.setButtonDrawable(R.drawable.chat_input_keyboard_selector);
			if (moreCb.isChecked()) {
				Drawable moreDrawable = getResources().getDrawable(R.drawable.chat_input_selector);
				moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
				moreCb.setCompoundDrawables(moreDrawable, null, null, null);
			}
			if (faceCb.isChecked()) {
				Drawable drawable = getResources().getDrawable(R.drawable.chat_input_emoji_selector);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				faceCb.setCompoundDrawables(drawable, null, null, null);
			}
			lineView.setVisibility(View.GONE);
			inputMsgEtv.setVisibility(View.GONE);
			faceCb.setVisibility(View.VISIBLE);
			startAudioBtn.setVisibility(View.VISIBLE);
			hideFaceLayout();
			hideMoreLayout();
			hideSoftInput();
			isVoiceShow = true;
		} else {
			toggleAudioIv.setButtonDrawable(R.drawable.chat_input_voice_selector);
			lineView.setVisibility(View.VISIBLE);
			inputMsgEtv.setVisibility(View.VISIBLE);
			faceCb.setVisibility(View.VISIBLE);
			startAudioBtn.setVisibility(View.GONE);
			showSoftInput();
			isVoiceShow = false;
		}
	}

	private String getChatAtText(String message2) {
		if (chatAtContactMap != null && message2 != null) {
			Iterator<Entry<String, ContactVo>> it = chatAtContactMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, ContactVo> entry = it.next();
				String contactId = entry.getKey();
				ContactVo contactVo = chatAtContactMap.get(contactId);
				String from = " @" + contactVo.getContactName() + " ";
				String to = " @{userId=" + contactVo.getContactId() + ",userName="
						+ contactVo.getContactName() + "} ";

				// 按字面替换，联系人名称中可能含有正则特殊字符
				message2 = message2.replace(from, to);

			}
		}
		// The send handler compares this result with its input to choose between a plain message
		// and a chat-at message.
		return message2;
	}

	/**
	 * 隐藏@人的提示布局
	 */
	public void hideChatAtLayout() {
		chatAtLayout.setVisibility(View.GONE);
	}

	/**
	 * 隐藏表情布局，设置表情选框为未选中状态
	 */
	private void hideFaceLayout() {
		// The listener is detached before unchecking the toggle. Otherwise onCheckedChanged would
		// run with isChecked false, raise the keyboard and scroll the list.
		faceLinearLayout.setVisibility(View.GONE);
		faceCb.setOnCheckedChangeListener(null);
		faceCb.setChecked(false);
		faceCb.setOnCheckedChangeListener(this);
	}

	/**
	 * 隐藏更多布局，设置 更多 选框为未选中状态
	 */
	public void hideMoreLayout(){
		// Same detach, uncheck and reattach pattern as hideFaceLayout, so closing the panel does
		// not call showSoftInput through onCheckedChanged.
		moreLinearLayout.setVisibility(View.GONE);
		moreCb.setOnCheckedChangeListener(null);
		moreCb.setChecked(false);
		moreCb.setOnCheckedChangeListener(this);
	}

	/**
	 * 隐藏全部,包括表情布局（及按钮），更多布局（及按钮）
	 */
	public void hideAllMoreLayout(){
		// Unlike the two hide methods above, this one also puts both toggles back on their
		// closed-state icons.
		hideFaceLayout();
		hideMoreLayout();
		Drawable drawable = getResources().getDrawable(R.drawable.chat_input_emoji_selector);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		faceCb.setCompoundDrawables(drawable, null, null, null);
		Drawable moreDrawable = getResources().getDrawable(R.drawable.chat_input_selector);
		moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
		moreCb.setCompoundDrawables(moreDrawable, null, null, null);
	}

	/**
	 * 设置输入框不显示输入法
	 */
	private void hideSoftInput()
	{
		// The flag is updated together with the keyboard so onCheckedChanged knows whether the
		// keyboard has to be closed before a panel is shown.
		isShowSoftInput = false;
		SoftInputUtil.hideSoftInputMode(this, inputMsgEtv);
	}

	/**
	 * 设置输入框显示输入法
	 */
	private void showSoftInput(){
		isShowSoftInput = true;
		// The box takes focus before the keyboard is requested, so the keyboard attaches to it.
		inputMsgEtv.requestFocus();
		SoftInputUtil.showSoftInputMode(this, inputMsgEtv);
	}

	/**
	 * 设置聊天室id，并延时重新读取聊天室信息
	 */
	public void setChatId(String chatId) {
		// The cached row gets the new id at once. One second later the row is read again from the
		// database under that id, which may give null if no row has been stored by then.
		this.chatId = chatId;
		if (mChatRoomVo != null) {
			mChatRoomVo.setChatId(chatId);
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
			}
		}, 1000);
	}

	public String getChatId() {
		// Returns the list manager's id, not the chatId field, so a room created while this screen
		// is open is seen here.
		return messageListViewManager.getChatId();
	}

	public int getChatType() {
		return chatType;
	}

	public String getChatTitle() {
		// The room row is read again on each call. When its title is missing or empty, the text
		// currently shown in the title bar is used.
		mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
		String chatTitle = "";
		if (mChatRoomVo != null) {
			chatTitle = mChatRoomVo.getTitle();
		}
		if (TextUtils.isEmpty(chatTitle)) {
			chatTitle = mTitleTv.getText().toString();
		}
		return chatTitle;
	}

	public int getMemberTotal() {
		return this.memberSize;
	}



	/**
	 * 获取输入的聊天文本
	 * 
	 * @return
	 */
	public String getInputEditTextContent() {
		return inputMsgEtv.getText().toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 111 is handled whatever the result code. It reloads the server details and the
		// stored room, passes the room to the list manager and measures the title again.
		if (requestCode == 111) {
			getChatRoomDetail();
			mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
			messageListViewManager.setChatRoomVo(mChatRoomVo);
			initTitleWidth();
		}

		// Every case below needs RESULT_OK. Cancelled pickers send nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 50:// 选择图片
				ArrayList<String> mLists;
				unCompressImage = data.getBooleanExtra("select_full_image", true);
				mLists = data.getStringArrayListExtra("select_result");
				// One image message is sent per chosen path, in order, each with the same
				// full-image flag.
				chooseImageList = mLists;
				if (chooseImageList != null && !chooseImageList.isEmpty()) {
					for (String path : chooseImageList) {
						String fileName = FilePathUtil.getInstance().getFileName(path);
						messageListViewManager.sendImageMessage(fileName, path, null,
								unCompressImage);
					}
				}
				break;
			case 51:// 拍照
				// The photo path is rebuilt from the name saved before the camera started. Camera
				// photos are always sent with the flag set to true.
				choosePicName = CacheUtil.getInstance().getPicName();
				String path = FilePathUtil.getInstance().getImageTempPath() + choosePicName;
				messageListViewManager.sendImageMessage(choosePicName, path, null, true);
				break;
			case 52:// 选择文件
				choseeFiles = data.getStringArrayListExtra("SELECT_FILE");
				if (choseeFiles != null && !choseeFiles.isEmpty()) {
					for (String filePath : choseeFiles) {
						String fileName = FilePathUtil.getInstance().getFileName(filePath);
						// Extensions are compared with their leading dot and ignoring case, so
						// "IMG.PNG" goes out as an image and "clip.MP4" as a video. Anything else
						// is sent as a file.
						String exe = FileUtil.getExtentionName(filePath);
						if (exe.equalsIgnoreCase(".jpg")
								|| exe.equalsIgnoreCase(".bmp")
								|| exe.equalsIgnoreCase(".png")
								|| exe.equalsIgnoreCase(".jpeg")) {
							unCompressImage = data.getBooleanExtra("select_full_image", true);
							messageListViewManager.sendImageMessage(fileName, filePath, null,unCompressImage);
						} else if (exe.equalsIgnoreCase(".3gp")
								|| exe.equalsIgnoreCase(".avi")
								|| exe.equalsIgnoreCase(".mp4")
								|| exe.equalsIgnoreCase(".flv")
								|| exe.equalsIgnoreCase(".mrvb")) {
							messageListViewManager.sendVideoMessage(fileName, filePath, null);
						} else {

							messageListViewManager.sendFileMessage(fileName, filePath, null);
						}
					}
				}
				break;
			case 53:// 发送视频
				videoFileName = CacheUtil.getInstance().getVideoFileName();
				videoFilePath = FilePathUtil.getInstance().getVideoPath() + videoFileName;
				messageListViewManager.sendVideoMessage(videoFileName, videoFilePath, null);
				break;
			case 55:
				// The selected contacts are sent as a business card message by sendCard.
				sendCard((ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST"));
				break;
			case 56:
				if (data != null) {
					String param = data.getStringExtra("content");
					try {
						// The string returned by the app store screen is wrapped as
						// {"type":"appstore","data":…} and sent as an expand message.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("type", "appstore");
						jsonObject.put("data", param);
						messageListViewManager.sendExpandMessage(jsonObject.toString(), null);
					} catch (Exception e) {
					}
				}
				break;
			case 57:
				if (data != null) {
					// Missing coordinates default to 0. Both values are sent as strings inside a
					// JSON object.
					double lat = data.getDoubleExtra("lat", 0);
					double lng = data.getDoubleExtra("lng", 0);
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("lat", "" + lat);
						jsonObject.put("lng", "" + lng);
						messageListViewManager.sendLocationMessage(jsonObject.toString(), null);
					} catch (Exception e) {
					}
				}
				break;
			// 转发选择群
			case 22:
				transmit(data);
				break;
			case REQUEST_CODE_OPEN_MY_GROUP_CHAT:
				// The member picker returns the contact under the extra "menber". initAtContact
				// puts that name in place of the typed "@".
				ContactVo vo = (ContactVo) data.getSerializableExtra("menber");
				initAtContact(vo);
				break;
			default:
				break;
			}
		}
		// Request 30 closes the screen, or first its panels, whatever the result code.
		if (30 == requestCode) {
			onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grant array, which some cancelled requests produce, throws on the first index
		// and is caught here.
		try {
			Intent intent = new Intent();
			switch (requestCode) {
			case 1001: {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The timestamped picture name is saved in CacheUtil before launching the
					// camera, because the capture result (request 51) rebuilds the path from it.
					String picName = System.currentTimeMillis() + ".jpg";
					CacheUtil.getInstance().savePicName(picName);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// The capture intent is started only when some app can handle it. Otherwise a
					// camera-unavailable toast is shown.
					if (intent.resolveActivity(getPackageManager()) != null) {
						File mFile = new File(FilePathUtil.getInstance().getImageTempPath(),	picName);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
						startActivityForResult(intent, 51);
						ConfigUtil.getInst().isUncheckPin = true;// 相机跳入前台时不验证
					} else {
						DialogUtil.showCustomToast(this, getString(R.string.base_toast_camara_forbidden), Gravity.CENTER);
					}
				}
				break;
			}
			case 1002:
				// Both requested permissions must be granted. Otherwise a dialog explains the
				// missing contacts permission.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					// 权限被动态授予过了
				} else {
					PermissionUtil.showMissingPermissionDialog(this,
							getString(R.string.base_dialog_permission_contacts_text), true, false);
				}
				break;
			case 1003:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					intent = new Intent(this, SendLocationActivity.class);
					startActivityForResult(intent, 57);
					// After a location grant the location screen opens and the input mode is also
					// toggled through initRecordView.
					initRecordView();
				}
				break;
			case 1006 :
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initRecordView();
				}
				break;
			case 1007 :
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					intent = new Intent(this, VideoActivity.class);
					startActivityForResult(intent, 53);
				}
				break;
			default:
				break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void initAtContact(ContactVo vo) {
		if (vo != null) {
			if (chatAtContactMap == null) {
				chatAtContactMap = new HashMap<String, ContactVo>();
			}
			// The map is keyed by contact id, so picking the same contact twice keeps one entry.
			chatAtContactMap.put(vo.getContactId(), vo);
			int currentPosition = inputMsgEtv.getSelectionStart();
			String contact = " @" + vo.getContactName() + " ";
			// get editText content
			String contentString = inputMsgEtv.getText().toString();
			StringBuilder stringBuilder = new StringBuilder(contentString);
			// The "@" the user just typed, the character before the caret, is replaced with "
			// @Name ". For "hi @" with the caret at 4, the result is "hi  @Ann ", and the caret
			// moves to 3 + 6 = 9. The caret must be at least 1, which it is because the picker
			// only opens after "@" is typed.
			stringBuilder.replace(currentPosition - 1, currentPosition, contact);
			EmotionUtil emotionUtil = EmotionUtil.getInstance();
			// The whole text is converted again so emoji codes keep showing as images after
			// setText.
			SpannableString chatContentText = (SpannableString) emotionUtil.convertStringToSpannable(
					this, stringBuilder.toString(), EmotionType.CHAT_LIST);
			inputMsgEtv.setText(chatContentText);
			inputMsgEtv.setSelection(currentPosition - 1 + contact.length());
			inputMsgEtv.requestFocus();
		}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch dispatch is left to the default behaviour. Recording is handled in onTouchEvent.
		return super.dispatchTouchEvent(ev);
	}

	private void sendCard(ArrayList<ContactVo> contactVos) {
		// A null or empty contact list sends nothing.
		if (contactVos == null || contactVos.size() <= 0) {
			return;
		}
		try {
			// Builds {"data":[{"name":…,"phone":…},…],"type":"card"} with one entry per contact
			// and sends it as an expand message.
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < contactVos.size(); i++) {
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("name", contactVos.get(i).getContactName());
				jsonObject1.put("phone", contactVos.get(i).getCellphone());
				jsonArray.put(jsonObject1);
			}
			jsonObject.put("data", jsonArray);
			jsonObject.put("type", "card");
			messageListViewManager.sendExpandMessage(jsonObject.toString(), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void transmit(Intent data) {
        mAttchId = data.getStringExtra("attachId");
        String tranCreateId = data.getStringExtra("CHATID");
        String chatTypeTran = data.getStringExtra("CHATTYPE");
        int tranType = 0;
        try {
            // A missing or non-numeric chat type leaves 0, which matches neither branch below, so
            // nothing is forwarded.
            tranType = Integer.parseInt(chatTypeTran);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mContent = data.getStringExtra("content");

        // For type 1 the target id is a contact. An existing room created by that contact receives
        // the content directly, and otherwise the list manager is asked to create the room. For
        // type 3 the target id is already a room id.
        ChatRoomVo chat = ChatDBUtil.getInstance().queryChatRoomByCreaterId(tranCreateId);
        // 好友单聊
        if (tranType == 1) {
            if (chat != null && chat.getChatId() != null) {
                sendTranContent(chat.getChatId());
            } else {
                if (messageListViewManager != null)
                    messageListViewManager.transCreateChatRoom(tranCreateId);
            }
        } else if (tranType == 3) {
            // 转发给群：
            sendTranContent(tranCreateId);
        }
    }

    /**
     * 发送转发内容
     * 
     * @param tranCreateId
     *            ：目标聊天室id
     */
    public void sendTranContent(String tranCreateId) {
        // An attachment id wins over text, so an item that carries both is forwarded as the image
        // only.
        if (!TextUtils.isEmpty(mAttchId)) {// 转发图片
            sendImageMessage(tranCreateId);
        } else {// 转发文本
            sendTextMessage(tranCreateId);
        }
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reacts to the emoji and "more" toggles. Both branches end by scrolling the list to the
		// newest message.
		int id = buttonView.getId();
		if (id == R.id.face_cb) {// 是否显示表情视图
			/*
			 * 1.点击表情时如果显示的是更多， 需要尝试将更多隐藏且显示表情； 设置两个checkbox之间为互斥设置
			 * 2.如果表情为打开状态，单击会切换为关闭状态；如果显示音频区也隐藏；
			 * 
			 * 需要消息显示列表跟随变换高度
			 * 
			 */
			if (moreCb.isChecked()) {
				// The other toggle's icon is reset here so only one toggle shows the keyboard
				// icon.
				Drawable moreDrawable = getResources().getDrawable(R.drawable.chat_input_selector);
				moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
				moreCb.setCompoundDrawables(moreDrawable, null, null, null);
			}

			if (!isChecked) {
				Drawable drawable = getResources().getDrawable(R.drawable.chat_input_emoji_selector);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				faceCb.setCompoundDrawables(drawable, null, null, null);
				faceLinearLayout.setVisibility(View.GONE);
				moreLinearLayout.setVisibility(View.GONE);
				showSoftInput();
			} else {
				// Opening emoji leaves voice mode, shows the text box and closes "more". When the
				// keyboard is up it is hidden first and the panel appears 100 ms later, so the
				// keyboard is already closing when the panel is shown.
				Drawable drawableText = getResources().getDrawable(R.drawable.chat_input_keyboard_selector);
				drawableText.setBounds(0, 0, drawableText.getMinimumWidth(),
						drawableText.getMinimumHeight());
				faceCb.setCompoundDrawables(drawableText, null, null, null);
				toggleAudioIv.setButtonDrawable(R.drawable.chat_input_voice_selector);
				lineView.setVisibility(View.VISIBLE);
				inputMsgEtv.setVisibility(View.VISIBLE);
				faceCb.setVisibility(View.VISIBLE);
				startAudioBtn.setVisibility(View.GONE);
				isVoiceShow = false;
				hideMoreLayout();
				if (isShowSoftInput) {
					hideSoftInput();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							faceLinearLayout.setVisibility(View.VISIBLE);
						}
					}, 100);
				} else {
					faceLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if (id == R.id.more_cb) {// 是否显示更多视图
			if (faceCb.isChecked()) {
				Drawable faceDrawable = getResources().getDrawable(R.drawable.chat_input_emoji_selector);
				faceDrawable.setBounds(0, 0, faceDrawable.getMinimumWidth(), faceDrawable.getMinimumHeight());
				faceCb.setCompoundDrawables(faceDrawable, null, null, null);
			}
			if (!isChecked) {
				faceLinearLayout.setVisibility(View.GONE);
				moreLinearLayout.setVisibility(View.GONE);
				Drawable drawable = getResources().getDrawable(R.drawable.chat_input_selector);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				moreCb.setCompoundDrawables(drawable, null, null, null);
				showSoftInput();
			} else {
				// While offline, checking "more" only shows the network dialog and no panel is
				// opened.
				if (!NetWorkUtil.isNetworkConnected(this)) {
					OpenDialog();
				} else {
					toggleAudioIv.setButtonDrawable(R.drawable.chat_input_voice_selector);
					lineView.setVisibility(View.VISIBLE);
					inputMsgEtv.setVisibility(View.VISIBLE);
					faceCb.setVisibility(View.VISIBLE);
					startAudioBtn.setVisibility(View.GONE);
					Drawable drawableText = getResources().getDrawable(
							R.drawable.chat_input_keyboard_selector);
					drawableText.setBounds(0, 0, drawableText.getMinimumWidth(),
							drawableText.getMinimumHeight());
					moreCb.setCompoundDrawables(drawableText, null, null, null);
					isVoiceShow = false;
					hideFaceLayout();
					// With the keyboard up, the keyboard is hidden and the panel is opened through
					// moreViewPagerManager. Without it, the panel layout is simply made visible.
					if (isShowSoftInput) {
						hideSoftInput();
						moreViewPagerManager.showMoreViewPager();
					} else {
						moreLinearLayout.setVisibility(View.VISIBLE);
					}

				}
			}
		}

		messageListViewManager.scrollBottom();
	}

	private void OpenDialog() {
		// A dialog offering to open system settings, with a cancel button that only dismisses it.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.base_dialog_notifyTitle).setMessage(R.string.base_toast_no_network)
				.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})// create a new dialog and set OnClickListener for negative
					// btn
				.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent mIntent;
						// Versions above GINGERBREAD_MR1 open the general settings page, older
						// ones the wireless page. NEW_TASK lets the settings screen start in its
						// own task.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {// 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
							mIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
						} else {
							mIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						}
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without external storage, or without a network, the touch is refused before any
		// recording step and a toast or dialog is shown.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!NetWorkUtil.isNetworkConnected(this)) {
			OpenDialog();
			return false;
		}
		if (isVoiceShow) {
			// Window positions of the record button and the animation area. A press only counts
			// when it lands below and to the right of the button's top-left corner.
			int[] location = new int[2];
			startAudioBtn.getLocationInWindow(location);
			int hHeight = location[1];
			int hWidth = location[0];
			int[] animLocation = new int[2];
			animAreaLayout.getLocationInWindow(animLocation);
			int animHeight = animLocation[1];
			int animWidth = animLocation[0];

			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (event.getY() > hHeight && event.getX() > hWidth) {
					// An ops-level check of record audio permission runs before recording. When it
					// fails the press is dropped and flag stays 1.
					if (!checkAppOps(this, "android:record_audio",
							getString(R.string.base_dialog_no_record_permission), false)) {
						 return false;
					}
					voiceRecordManager.stopPlay();
					startVoiceT = System.currentTimeMillis();
					MediaPlayerUtil.playStartRecordVoice(this);
					// Recording starts with mRecordOperate as the finish callback, the button
					// shows its pressed style, and flag moves to 2 so that only UP and MOVE are
					// handled next.
					voiceRecordManager.start(mRecordOperate);
					startAudioBtn.setText(R.string.message_label_chatfooter_releasetofinish);
					startAudioBtn.setBackgroundResource(R.drawable.chat_record_voice_pre);
					startAudioBtn.setTextColor(Color.WHITE);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {

				startAudioBtn.setText(R.string.message_label_chatfooter_presstorcd);
				startAudioBtn.setBackgroundResource(R.drawable.chat_record_voice_nor);
				startAudioBtn.setTextColor(Color.BLACK);

				voiceRecordManager.stopRecordCountDown();

				flag = 1;
				// If the recorder's countdown already ended the recording, the countdown flag is
				// cleared and nothing is sent here. Otherwise the release position decides between
				// cancelling and sending.
				if (!CacheUtil.getInstance().isCountDown()) {
					// A release more than 100 px above the button's top cancels: the recorder is
					// stopped and nothing is sent.
					if (event.getY() < (hHeight - 100)) {
						voiceRecordManager.stop();
					} else {
						endVoiceT = System.currentTimeMillis();
						voiceRecordManager.stop();
						long timeLong =  endVoiceT - startVoiceT;
						// A release within 500 ms shows the too-short layout and toast, and the
						// recording is not sent.
						if (timeLong < 500) { // 录音时间小于500毫秒
							CacheUtil.getInstance().setVoiceTooShort(true);
							voiceRecordManager.showRecordShortLayout();
							Toast toast = Toast.makeText(this,
									R.string.message_label_chatfooter_too_short, Toast.LENGTH_SHORT);
							toast.show();
							return false;
						}
						// The duration is rounded up to whole seconds. 1200 ms gives 1.2 and is
						// sent as "2", while 3000 ms is sent as "3".
						double time2 = (double)timeLong/1000;
						int time = (int) Math.ceil(time2);
						MediaPlayerUtil.playSendOverRecordVoice(this);
						voiceFile = voiceRecordManager.getVoiceFile();
						voiceFilePath = voiceFile.getPath();
						voiceFileName = FilePathUtil.getInstance().getFileName(voiceFilePath);
						messageListViewManager.sendAudioMessage(voiceFileName, voiceFilePath,
								time + "", null);
					}
				} else {
					CacheUtil.getInstance().setCountDown(false);
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE && flag == 2) {

				startAudioBtn.setBackgroundResource(R.drawable.chat_record_voice_pre);
				startAudioBtn.setTextColor(Color.WHITE);
				// Dragging above the same 100 px line swaps the recording animation for the cancel
				// hint. Moving back below restores the "release to finish" text.
				if (event.getY() < (hHeight - 100)) {
					startAudioBtn.setText(R.string.message_label_chatfooter_cancel_rcd_release);
					animAreaLayout.setVisibility(View.GONE);
					cancelAreaLayout.setVisibility(View.VISIBLE);
					if (event.getX() < animWidth || event.getX() > (animWidth + animAreaLayout.getWidth()) || event.getY() < animHeight || event.getY() > (animHeight + animAreaLayout.getHeight())) {

					}
				} else {
					startAudioBtn.setText(R.string.message_label_chatfooter_releasetofinish);
					animAreaLayout.setVisibility(View.VISIBLE);
					cancelAreaLayout.setVisibility(View.GONE);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * *****************以下录制语音的方法相关类****************
	 */

	/**
	 * 根据播放方式不同设置模式
	 * 
	 * @param isNormal
	 */
	private void changeAdapterType(boolean isNormal) {
		// Uses the system stream for volume keys. Normal mode is used for speaker playback and
		// in-communication mode otherwise.
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		if (isNormal) {
			MediaPlayerUtil.setMediaMode(this, AudioManager.MODE_NORMAL);
		} else {
			MediaPlayerUtil.setMediaMode(this, AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	// 录音完成后发送语音
	private VoiceRecordManager.RecordOperate mRecordOperate = new VoiceRecordManager.RecordOperate() {

		// Called by VoiceRecordManager when it finishes a recording itself, so that recording is
		// still sent. The null check matters because destroyView clears the manager.
		@Override
		public void recordFinish(String fileName, String path, String recodTime) {
			if (messageListViewManager != null)
				messageListViewManager.sendAudioMessage(fileName, path, recodTime, null);
		}
	};

	@Override
	protected void onResume()
	{
		// The record button is registered as the bypassed view before super.onResume. onPause and
		// onStop clear it again.
		setBypassedView(startAudioBtn);
		super.onResume();

		// A per-chat background file, when present, hides the header line and is drawn full
		// screen. Otherwise the watermark picture is drawn only when the "EMM_OPEN" meta-data is
		// false and watermarking is on. In every other case the image is cleared.
		String chatBgPath = ICBaseDataUtil.getFilePathChatBg(this, chatId);
		if( !TextUtils.isEmpty(chatBgPath) ){
			hideHeaderLine();
			ImageLoader.getInstance().displayImage("file://" + chatBgPath, mWatermarkIv);
	  	}else{
			if( !AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN") && InitConfig.getInstance().watermarkOn )
			{
				ImageLoader.getInstance().displayImage("file://" + this.getFilesDir().getAbsolutePath() + "/watermark_pic2.png", mWatermarkIv);
			}else{
				mWatermarkIv.setImageBitmap(null);
			}
	  	}
	}
	
	@Override
    protected void onStop() {
		setBypassedView(null);
		// A local broadcast on leaving the screen so that listeners can refresh unread counts.
		Intent intent = new Intent("com.velnevik.icolleague.emm.UPDATE_UNREAD_RECEIVER_ACTION");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		super.onStop();
	}

	public void stopPlayAudio() {
		// Before initData runs the record manager is null, so the exception is caught and printed.
		try {
			voiceRecordManager.stopSpeexRecord();
			voiceRecordManager.stopRecordCountDown();
			voiceRecordManager.stopPlay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	/**
	 * 发送图片消息（单聊时，图片转发）
	 * 
	 * @param tranCreateId
	 */
	public void sendImageMessage(String tranCreateId) {
        // Forwards only when online and an attachment id is set. Offline, nothing is sent and
        // mAttchId is kept. A fresh UUID is the new message id, and the local message is linked to
        // the attachment after sending.
        if (NetWorkUtil.isNetworkConnected(this) && !TextUtils.isEmpty(mAttchId)) {
            String messageId = UUIDBuilder.getInstance().getRandomUUID();
            MessageServiceUtil.sendImageMessage(tranCreateId, messageId, mAttchId);
            MessageDBUtil.getInstance().updateAttachMessage(messageId, mAttchId);
            Toast.makeText(this, R.string.message_toast_forword_success, Toast.LENGTH_SHORT).show();
            mAttchId = null;
        }
    }

    /**
     * 发送文本消息（单聊时，文本转发）
     * 
     * @param tranCreateId
     */
    public void sendTextMessage(String tranCreateId) {
		// The success and failure toast texts go to MessageSendUtil. The content is cleared right
		// after the hand-off, whatever the outcome.
		if (!TextUtils.isEmpty(mContent)) {
            MessageSendUtil.getInstance().sendTextMessage(this,
                    tranCreateId,
                    mContent,
                    getString(R.string.message_toast_forword_success),
                    getString(R.string.message_toast_forword_fail));
            mContent = null;
        }
    }

	// 监听 QuitChat_Response、DissolveChat_Response、Say_Response
	@Override
	public void receive(IcolleagueProtocol.Message message) {
		// Protocol messages are passed to myHandler, which was created on the main thread in
		// onCreate, so handling runs there. Messages are dropped before the handler exists and
		// after destroyView.
		if (myHandler != null) {
			android.os.Message msg = new android.os.Message();
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed screen in memory, and
	 * skips messages once the activity is gone.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<ChatActivity> mActivity;

		public MyHandler(ChatActivity activity) {
			mActivity = new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (mActivity.get() == null) {
				return;
			}
			ChatActivity activity = mActivity.get();
			IcolleagueProtocol.Message notifiMsg = (IcolleagueProtocol.Message) msg.obj;

			IcolleagueProtocol.Response response = notifiMsg.getResponse();
			int msgType = notifiMsg.getType().getNumber();
			switch (msgType) {
			case 14:
			case 26: {// 解散群或退出群的响应
				// The progress dialog is dismissed whatever the outcome. Only a successful quit or
				// dissolve goes back, and that step may first just close an open panel.
				DialogUtil.getInstance().cancelProgressDialog();
				if (response.getResultFlag()) {
					activity.onBackPressed();
				}
			}
				break;
			}
		}
	}

	/**
	 * Drops references to views, managers, lists and helpers at the end of onDestroy. The null
	 * checks in receive and mRecordOperate cover callbacks that arrive afterwards.
	 */
	private void destroyView() {
		inputLinearLayout = null;
		menuLinearLayout = null;
		cancelAreaLayout = null;
		moreLinearLayout = null;
		faceLinearLayout = null;
		animAreaLayout = null;
		choosePicName = null;
		moreBtn = null;
		voiceFile = null;
		chooseImageList = null;
		choseeFiles = null;
		chatAtContactMap = null;
		voiceFileName = null;
		voiceFilePath = null;
		videoFileName = null;
		videoFilePath = null;
		contactName = null;
		closeChatReceiver = null;
		myHandler = null;
		chatAtLayout = null;
		startAudioBtn = null;
		inputMsgEtv = null;
		showMenuIv = null;
		toggleAudioIv = null;
		chatAtIv = null;
		messageListViewManager = null;
		facePagerManager = null;
		moreViewPagerManager = null;
		voiceModeManager = null;
		voiceRecordManager = null;
	}

	/**
	 * Handles the five local actions registered in onCreate, holding the activity weakly and doing
	 * nothing once it is gone. Any exception, for example from a missing "type" extra in the
	 * unread action, is caught and printed.
	 */
	public static class UpdateChatReceiver extends BroadcastReceiver {
		private final WeakReference<ChatActivity> mActivity;

		public UpdateChatReceiver(ChatActivity activity) {
			mActivity = new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (mActivity.get() == null) {
					return;
				}
				String action = intent.getAction();
				if (TextUtils.equals(action, Constants.getSendExpandMessageAction(context))) {
					String data = intent.getStringExtra("content");
					if (mActivity.get().messageListViewManager != null) {
						mActivity.get().messageListViewManager.sendExpandMessage(data, null);
					}
				} else if (TextUtils.equals(action, Constants.getMemberChangeAction(context))) {
					// After a member change the room row is read again, passed to the list
					// manager, and the title is measured again for the new count.
					mActivity.get().mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(
							mActivity.get().chatId);
					mActivity.get().messageListViewManager
							.setChatRoomVo(mActivity.get().mChatRoomVo);
					mActivity.get().initTitleWidth();
				} else if (TextUtils.equals(action, Constants.getMessageUnReadNumAction(context))) {
					// 不刷新页面，直接更新消息状态或未读数
					if (mActivity.get().messageListViewManager != null) {
						String type = intent.getStringExtra("type");
						// "status" updates the state of the listed message ids, and "unread" sets
						// one message's unread number. Missing int extras default to 0, and other
						// type values are ignored.
						switch (type) {
						case "status": {
							String messageIds = intent.getStringExtra("msgIds");
							int status = intent.getIntExtra("status", 0);
							mActivity.get().messageListViewManager.updateMessageStatus(messageIds,
									status);
							break;
						}
						case "unread": {
							String messageId = intent.getStringExtra("msgId");
							int unReadNum = intent.getIntExtra("unread", 0);
							mActivity.get().messageListViewManager.updateMessageUnReadNum(
									messageId, unReadNum);
							break;
						}
						}
					}
				} else if (TextUtils.equals(action, Constants.getCloseChatReceiverAction(context))) {
					// The dismissal toast appears only when the broadcast names this chat.
					String chatId = intent.getStringExtra("chatId");
					if (TextUtils.equals(mActivity.get().chatId, chatId)) {
						Toast.makeText(context, R.string.message_toast_chatroom_has_dismiss,
								Toast.LENGTH_SHORT).show();
					}
					// The chat info screens send no chat id and close the open chat; a chat id
					// closes only that chat.
					if (chatId == null || TextUtils.equals(mActivity.get().chatId, chatId)) {
						mActivity.get().onBackPressed();
					}
				} else if (TextUtils.equals(action, Constants.getClearMessageAction(context))) {
					// "clearAll" empties the whole list. Otherwise only the listed message ids are
					// removed.
					if (intent.getBooleanExtra("clearAll", false)) {
						mActivity.get().messageListViewManager.clearData();
					} else {
						ArrayList<String> msgIds = intent.getStringArrayListExtra("msgIds");
						mActivity.get().messageListViewManager.removeMsgs(msgIds);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
