/*
 * Lets the user pick a chat room and send into it content passed in by another screen. The content
 * is either a local file or a custom JSON payload. Recent rooms come from ChatDBUtil and can be
 * filtered by title; the user can also pick contacts to open a new chat. Choosing a room opens
 * ChatShareToDialog, and its callback starts a background send. Each send registers this activity
 * as a resource observer and hands a ResourceTask to ICResourceControl. notifyMessage sends the
 * chat message once the upload succeeds, and receive finishes the screen after the last
 * Say_Response, sending any typed remark first.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.ui.util.JQBaseUIUtil;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.ChatRoomAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.DelayMessagesProcessTask;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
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
import com.velnevik.icolleague2.cmp.message.service.util.MessageLocalUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.view.ChatShareToDialog;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.sdktools.entity.JQSerializableMap;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @Description:聊天文件分享
 */
public class ChatShareActivity extends BaseActivity implements IResourceObserver, IMessageObserver {

	/**
	 * Guards the dialog callback against a second send. It is set when sending starts and cleared
	 * only when the progress dialog is cancelled.
	 */
	private boolean sending;
	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;
	private EditText searchEt;
	// 群组列表视图实例
	private ListView customListView;
	private ChatRoomAdapter mAdapter;

	// 数据集合
	private List<ChatRoomVo> allChatRoom = new ArrayList<ChatRoomVo>();
	// 显示数据集合
	private List<ChatRoomVo> chatRoomList = new ArrayList<ChatRoomVo>();
	/**
	 * onBackPressed lets the activity close only while this is null.
	 */
	private CustomDialog.Builder customBuilder;

	/**
	 * Launch extras. Besides the share type and content, the custom branch reads the expand-text
	 * type from this map when it builds the message.
	 */
	private JQSerializableMap jqSerializableMap;
	private String shareType;
	/**
	 * Starts empty so that, without extras, showRemarkDialog's emptiness check shows no dialog.
	 */
	private String shareContent = "";
	private String shareUrl = "";
	private String filePath;
	/**
	 * Remark typed in the share dialog. receive sends it as a text message after the attachment's
	 * Say_Response, and sendTextMessage empties it so the next response closes the screen.
	 */
	private String shareText;
	private CustomDialogReceiver customDialogReceiver;
	private ChatShareToDialog mChatShareToDialog;
	/**
	 * Target room for every send method. It must be set before the dialog callback runs, because
	 * each send reads its chat id.
	 */
	private ChatRoomVo chatRoomVo;
	
	/**
	 * Runs when the user confirms in ChatShareToDialog. It shows progress, stores the remark and
	 * starts the background send, and it also logs the action.
	 */
	private ChatShareToDialog.EditCallback callBack = new ChatShareToDialog.EditCallback() {

        @Override
        public void setEditText(String str) {
            // A repeated confirm while a send is in flight is ignored.
            if (sending) {
                return;
            }
            sending = true;
            DialogUtil.getInstance().showProgressDialog(ChatShareActivity.this);
            // Cancelling the progress dialog is the only path that re-enables sending.
            DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface arg0) {
                    sending = false;                
                }
            });
            // Stored before the send starts, so the later Say_Response handling in receive can see
            // it.
            shareText = str;
            sendShareFileMessage();
            ICActionLogUtil.getInstance().addActionLogBykey("sharePageAction", "shareToChatAction");
        }
    };
	
	/**
	 * The map is optional. Without it the activity still lists rooms, but shareContent stays empty
	 * and no share dialog ever opens.
	 */
	public static void launch(Context c, JQSerializableMap mapx) {
		Intent intent = new Intent(c, ChatShareActivity.class);
		if (mapx != null) {
			intent.putExtra("jq_serializable_map", mapx);
		}
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_share_to);
		// 注册session过失广播
		customDialogReceiver = new CustomDialogReceiver(ChatShareActivity.this);
		// The receiver is unregistered in onDestroy. It holds the activity only weakly.
		registerReceiver(customDialogReceiver,
				new IntentFilter(Constants.getSessionTimeOutReceiverAction(this)));
		findViews();
		// findViews must run first, because initData attaches adapters and listeners to the views
		// it looks up.
		initData();
	}

	private void findViews() {
		// leftTextView
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		// title
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		searchEt = (EditText) findViewById(R.id.search_et);
		customListView = (ListView) findViewById(R.id.listview);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarTvTitle.setText(R.string.message_title_share_to);
	}

	private void initData() {
		// Only the type and content are read here. Both stay at their defaults when the extra is
		// missing.
		if (getIntent().hasExtra("jq_serializable_map")) {
			jqSerializableMap = (JQSerializableMap) getIntent().getSerializableExtra("jq_serializable_map");
			shareType = (String) jqSerializableMap.getMap().get("jq_share_message_type");
			shareContent = (String) jqSerializableMap.getMap().get("jq_share_message_content");
		}
		mAdapter = new ChatRoomAdapter(this, chatRoomList);
		customListView.setAdapter(mAdapter);
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes chatRoomList, the filtered list the adapter shows, not
				// allChatRoom.
				chatRoomVo = chatRoomList.get(arg2);
				showRemarkDialog(chatRoomVo);
			}
		});

		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		findViewById(R.id.chat_save_to_app_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveFileToApp();
			}
		});

		findViewById(R.id.chat_new_room_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					// Opens the contact chooser by action name with Mode 35. The result comes back
					// to onActivityResult under request code 20.
					intent.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
					intent.putExtra("Mode", 35);
					startActivityForResult(intent, 20);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole current text is used, so every keystroke re-runs a full database query
				// and filter.
				search(searchEt.getText().toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// search closes this progress dialog when it finishes.
		DialogUtil.getInstance().showProgressDialog(ChatShareActivity.this);
		search("");
	}

	/**
	 * 
	 * @Description:搜索
	 * @param keyword
	 */
	private void search(String keyword) {
		// Re-reads recent rooms from the database on each call, so the list reflects the current
		// stored state. A null or empty result leaves an empty list.
		allChatRoom = ChatDBUtil.getInstance().queryRecentChatRoomList();
		chatRoomList.clear();
		if (allChatRoom != null && allChatRoom.size() > 0) {
			if (TextUtils.isEmpty(keyword)) {
				chatRoomList.addAll(allChatRoom);
			} else {
				for (int i = 0; i < allChatRoom.size(); i++) {
					// With a keyword, only COLLEAGUE, DISCUSS, DEPART and PRIVATE rooms can match.
					// With an empty keyword, rooms of every type are shown.
					if (allChatRoom.get(i).getChatType().equals(ChatType.COLLEAGUE)
							|| allChatRoom.get(i).getChatType().equals(ChatType.DISCUSS)
							|| allChatRoom.get(i).getChatType().equals(ChatType.DEPART)
							|| allChatRoom.get(i).getChatType().equals(ChatType.PRIVATE)) {
						// The match is a case-sensitive substring test. For example, keyword "Dev"
						// keeps a COLLEAGUE room titled "Dev team" but not one titled "dev team".
						if (allChatRoom.get(i).getTitle().contains(keyword)) {
							chatRoomList.add(allChatRoom.get(i));
						}
					}

				}

			}
		}
		mAdapter.notifyDataSetChanged();
		DialogUtil.getInstance().cancelProgressDialog();
	}

	/**
	 * Called after a new chat is created so the list includes it. It keeps the current search
	 * filter.
	 */
	private void reloadData() {
		if (chatRoomList == null) {
			chatRoomList = new ArrayList<ChatRoomVo>();
		}
		chatRoomList.clear();
		allChatRoom = ChatDBUtil.getInstance().queryRecentChatRoomList();
		search(searchEt.getText().toString());
	}

	/**
	 * A worker thread posts straight back to the UI thread, which shows the saved toast and closes
	 * the screen. Toast and finish must run on the main thread.
	 */
	private void saveFileToApp() {
		new Thread() {
			public void run() {
				super.run();
				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							initPopuwindow(getString(R.string.base_toast_save_success));

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();

	}

	/**
	 * 
	 * @Description:展示分享窗口
	 * @param chatRoomVo2
	 */
	private void showRemarkDialog(ChatRoomVo chatRoomVo2) {
		// Also closes any progress dialog left from list loading or chat creation.
		DialogUtil.getInstance().cancelProgressDialog();
		chatRoomVo = chatRoomVo2;
		// Opens the dialog only when there is share content. Otherwise the tap does nothing.
		if (!TextUtils.isEmpty(shareContent)) {
			String fileName = "";
			String fileSize = "0B";
			boolean showCustomSize = false; // 是否为本地文件
			File file;
			try {
				JSONObject obj = new JSONObject(shareContent);
				// For a file share, the name shown is the full path from the JSON, and the size is
				// the file's length formatted by JQFileUtil. A missing file has length 0.
				if (TextUtils.equals(shareType, "jq_share_message_type_file")) {
					fileName = obj.getString("filePath");
					file = new File(fileName);
					fileSize = JQFileUtil.getFolderSize(file.length());
					showCustomSize = true;
				} else if (TextUtils.equals(shareType, "jq_share_message_type_custom")) {
					// Custom payloads may omit fileName or fileSize. The defaults "" and "0B" are
					// then shown.
					if (obj.has("fileName")) {
						fileName = obj.getString("fileName");
					}
					if (obj.has("fileSize")) {
						fileSize = obj.getString("fileSize");
					}
				}

			} catch (Exception e) {
				// A parse error resets the size to "0B" and showCustomSize to false. fileName
				// keeps whatever was read before the error.
				e.printStackTrace();
				fileSize = "0B";
				showCustomSize = false;
			}

			// Only one share dialog exists at a time. The old one is dismissed before a new one
			// replaces it.
			if (mChatShareToDialog != null) {
				mChatShareToDialog.dismiss();
				mChatShareToDialog = null;
			}
			mChatShareToDialog = new ChatShareToDialog(this, chatRoomVo, fileName, fileSize, showCustomSize);
			mChatShareToDialog.setEditCallback(callBack);
			mChatShareToDialog.show();
		}
	}

	/**
	 * 
	 * @Description:展示提示信息并关闭页面
	 */
	public void initPopuwindow(String toast) {

		// Final step of both the share and the save flows: close the dialog, show the toast,
		// finish the activity.
		if (mChatShareToDialog != null) {
			mChatShareToDialog.dismiss();
			mChatShareToDialog = null;
		}

		Log.i("info", "param toast " + toast);
		JQBaseUIUtil.showToast(this, toast);
		finish();
	}

	/**
	 * 
	 * @Description:发送分享内容内容
	 */
	private void sendShareFileMessage() {
		// Runs on a worker thread. Errors, including malformed JSON, are only printed, and the
		// progress dialog stays up.
		new Thread() {
			public void run() {
				super.run();
				try {
					Log.i("info", "param sendShareFile");
					JSONObject obj = new JSONObject(shareContent);
					if (TextUtils.equals(shareType, "jq_share_message_type_file")) { // 如果分享的是文件
						filePath = obj.getString("filePath");
						// The suffix starts at the last dot anywhere in the path and is compared
						// case-insensitively. "a/photo.PNG" gives ".PNG" and is sent as an image.
						// "/x.dir/report" gives ".dir/report" and falls through to a plain file.
						int dotIndex = filePath.lastIndexOf(".");
						// 没有后缀名时按普通文件发送
						String postfix = dotIndex >= 0 ? filePath.substring(dotIndex) : "";
						if (postfix.equalsIgnoreCase(".jpg") || postfix.equalsIgnoreCase(".bmp")
								|| postfix.equalsIgnoreCase(".png")) {
							sendImageMessage(FilePathUtil.getInstance().getFileName(filePath), filePath, null);
						} else if (postfix.equalsIgnoreCase(".3gp") || postfix.equalsIgnoreCase(".avi")
								|| postfix.equalsIgnoreCase(".mp4") || postfix.equalsIgnoreCase(".flv")
								|| postfix.equalsIgnoreCase(".mrvb")) {
							sendVideoMessage(FilePathUtil.getInstance().getFileName(filePath), filePath, null);
						} else {
							sendFileMessage(FilePathUtil.getInstance().getFileName(filePath), filePath, null);
						}
					} else if (TextUtils.equals(shareType, "jq_share_message_type_custom")) { // 如果是自定义的消息
						// The custom payload is wrapped as {"type": expand-text type from the
						// launch map, "data": the shared JSON}. It is then sent as a rich-text
						// task.
						JSONObject contJsonObject = new JSONObject();
						contJsonObject.put("type",
								(String) jqSerializableMap.getMap().get("jq_share_message_expandtext_type"));
						contJsonObject.put("data", obj);
						sendExpandMessage(contJsonObject.toString(), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * 发送文本消息(相当于发送给用户)
	 * 
	 * @param targetId
	 *            接收者id
	 * @param text
	 *            文本内容
	 * @param retryMessageId
	 *            当重发时，传入messageId
	 */
	public void sendTextMessage(String targetId, String text, String retryMessageId) {
		// 初步检查文本内容
		if (TextUtils.isEmpty(text)) {
			return;
		}

		// A new random id is used unless a retry id is given. Reusing the id lets a resend update
		// the same message.
		String messageId = TextUtils.isEmpty(retryMessageId) ? UUIDBuilder.getInstance()
				.getRandomUUID() : retryMessageId;
		MessageServiceUtil.sendTextMessage(targetId, messageId, text);

		// Emptying the remark makes the next Say_Response in receive finish the screen instead of
		// sending text again.
		shareText = "";
	}

	/**
	 * 发送图片文件类型的消息（向外提供接口）
	 * 
	 * @param fileLabel
	 *            文件的标签
	 * @param filePath
	 *            文件本地路径
	 * @param retryMessageId
	 *            重发的消息id
	 */

	public void sendImageMessage(String fileLabel, String filePath, String retryMessageId) {
		// tempAttachId names the local attachment until the server returns its real id.
		// notifyMessage then replaces it in both message and attachment tables.
		String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
		String messageId = TextUtils.isEmpty(retryMessageId) ? UUIDBuilder.getInstance()
				.getRandomUUID() : retryMessageId;

		// The upload, the MD5 and the local attachment record all use the path returned by
		// BitmapUtil.getSmallBitmapPath2, so they describe the same file, not the original
		// filePath.
		String bitmapTempFilePath = BitmapUtil.getSmallBitmapPath2(filePath);
		String md5 = MD5Util.getFileMD5(bitmapTempFilePath);
		MessageLocalUtil.getmInstance().addFileAttach(tempAttachId, fileLabel, bitmapTempFilePath, md5);
		// Registers for this upload's result before starting it, so the completion reaches
		// notifyMessage under these ids.
		ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, messageId);
		DialogUtil.getInstance().showProgressDialog(this);
		// 开始上传
		ResourceTask task = new ResourceTask();
		task.setAdded(new Date());
		task.setMessageId(messageId);
		task.setChatId(chatRoomVo.getChatId());
		task.setTempAttachId(tempAttachId);
		task.setSourceFilePath(bitmapTempFilePath);
		task.setMethod(ResourceTaskMethod.UPLOAD);
		task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		// Image and plain-file uploads set a 1024 buffer size. The video task leaves it unset.
		task.setBufferSize(1024);
		task.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);

		ICResourceControl.getInstance().upload(chatRoomVo.getChatId(), task);
	}

	/**
	 * 发送视频文件类型的消息（向外提供接口）
	 * 
	 * @param fileLabel
	 *            文件的标签
	 * @param filePath
	 *            文件的本地路径
	 * @param retryMessageId
	 *            重发的消息id
	 */

	public void sendVideoMessage(String fileLabel, String filePath, String retryMessageId) {
		// Same flow as the image send, but it uploads the original file unchanged with VIDEO type
		// and shows no progress dialog of its own.
		String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
		String messageId = TextUtils.isEmpty(retryMessageId) ? UUIDBuilder.getInstance()
				.getRandomUUID() : retryMessageId;

		String md5 = MD5Util.getFileMD5(filePath);
		MessageLocalUtil.getmInstance().addFileAttach(tempAttachId, fileLabel, filePath, md5);
		ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, messageId);

		// 开始上传
		ResourceTask task = new ResourceTask();
		task.setAdded(new Date());
		task.setMessageId(messageId);
		task.setChatId(chatRoomVo.getChatId());
		task.setTempAttachId(tempAttachId);
		task.setSourceFilePath(filePath);
		task.setMethod(ResourceTaskMethod.UPLOAD);
		task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		task.setMimeType(IcolleagueProtocol.AttachmmentType.VIDEO);
		ICResourceControl.getInstance().upload(chatRoomVo.getChatId(), task);
	}

	/**
	 * 发送文件类型的消息（向外提供接口）
	 * 
	 * @param fileLabel
	 *            文件的标签
	 * @param filePath
	 *            文件的本地路径
	 * @param retryMessageId
	 *            重发的消息id
	 */

	public void sendFileMessage(String fileLabel, String filePath, String retryMessageId) {
		// Same as the video flow but typed APPLICATION, with a 1024 buffer size. Files whose
		// suffix is not an image or video type land here.
		String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
		String messageId = TextUtils.isEmpty(retryMessageId) ? UUIDBuilder.getInstance()
				.getRandomUUID() : retryMessageId;

		String md5 = MD5Util.getFileMD5(filePath);
		MessageLocalUtil.getmInstance().addFileAttach(tempAttachId, fileLabel, filePath, md5);
		ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, messageId);

		// 开始上传
		ResourceTask task = new ResourceTask();
		task.setAdded(new Date());
		task.setMessageId(messageId);
		task.setChatId(chatRoomVo.getChatId());
		task.setTempAttachId(tempAttachId);
		task.setSourceFilePath(filePath);
		task.setMethod(ResourceTaskMethod.UPLOAD);
		task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		task.setBufferSize(1024);
		task.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);

		ICResourceControl.getInstance().upload(chatRoomVo.getChatId(), task);
	}

	/**
	 * 发送富文本类型消息
	 * 
	 * @param content
	 *            富文本消息内容
	 * @param retryMessageId
	 *            重发消息的ID
	 */
	public void sendExpandMessage(String content, String retryMessageId) {
		// No local attachment record is created. The task carries its content in cont and has an
		// empty source path, but it still reports through the same resource observer.
		String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
		String messageId = TextUtils.isEmpty(retryMessageId) ? UUIDBuilder.getInstance()
				.getRandomUUID() : retryMessageId;

		ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, messageId);

		ResourceTask task = new ResourceTask();
		task.setAdded(new Date());
		task.setMessageId(messageId);
		task.setChatId(chatRoomVo.getChatId());
		task.setTempAttachId(tempAttachId);
		task.setSourceFilePath("");
		task.setMethod(ResourceTaskMethod.UPLOAD);
		task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		task.setMimeType(IcolleagueProtocol.AttachmmentType.RICHTEXT);
		task.setCont(content);

		ICResourceControl.getInstance().upload(chatRoomVo.getChatId(), task);
	}

	/**
	 * Upload result for any of the four send methods. On success it rewrites the temporary ids to
	 * the server's attachment id and then sends the chat message. On failure it closes progress
	 * and shows a send-failed toast.
	 */
	@Override
	public void notifyMessage(ResourceMessage msg) {

		// 上传成功
		if (msg.isSuccess()) {
			// 上传文件
			if (msg.getMethod().equals(ResourceTaskMethod.UPLOAD)) {

				String chatId = msg.getChatId();
				String messageId = msg.getMessageId();
				String attachmentId = msg.getAttachId();
				String tempAttachId = msg.getTempAttachId();

				// 替换本地临时消息的id为服务端消息的id
				MessageDBUtil.getInstance().updateAttachMessage(messageId, attachmentId);
				// 替换本地附件的id，由临时随机id变为服务端返回的id
				AttachDBUtil.getInstance().updateAttach(tempAttachId, attachmentId);
				// 发送消息
				MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);
				// Normal path: send the attachment message, whose Say_Response then drives the
				// remark send and the close in receive. On retry, DelayMessagesProcessTask is run
				// for the message and the remark is sent right away.
				if (!msg.isRetry()) {
					MessageServiceUtil.sendAttachMessage(chatId, messageId, attachmentId, msg.getContent());
				} else {
					DelayMessagesProcessTask delayTask = new DelayMessagesProcessTask(messageId, chatId);
					delayTask.execute(new String[0]);
					sendTextMessage(chatId, shareText, null);
				}
			}
		} else {
			// sending is not reset here, so another confirm is ignored until the progress dialog
			// is cancelled.
			DialogUtil.getInstance().cancelProgressDialog();
			Toast.makeText(this, R.string.base_toast_send_fail, Toast.LENGTH_SHORT).show();
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data, or with a result code other than RESULT_OK, are ignored.
		if (data != null) {
			String chatId = data.getStringExtra("CHATID");
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				// 选择联系人
				case 20:
					// 获取返回值
					ArrayList<ContactVo> personVoList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
					// A single contact means a private chat. An existing room, found by creator
					// id, is reused. Otherwise a local temporary room is created and a create-chat
					// request is sent, and receive handles the response.
					if (personVoList.size() == 1) {
						ContactVo person2 = personVoList.get(0);
						// 选择不存在的人员经行发送消息要加以判断
						if (TextUtils.isEmpty(person2.getContactId())) {
							DialogUtil.showToast(this, getString(R.string.base_toast_person_not_exist));
							return;
						}
						// Private rooms are looked up by creator id, which here is the chosen
						// contact's id.
						ChatRoomVo vo2 = ChatDBUtil.getInstance().queryChatRoomByCreaterId(
								person2.getContactId());
						// Registration happens before the request so the CreateChat response
						// reaches receive. The local room takes the same random id as the request.
						if (vo2 == null || TextUtils.isEmpty(vo2.getChatId())) {
							MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
							String cId = UUIDBuilder.getInstance().getRandomUUID();
							createLocalTempChatRoom(cId, person2.getContactId(), person2.getContactName());
							MessageServiceUtil.createPrivateChat(cId, person2.getContactId());
						} else {
							showRemarkDialog(vo2);
						}

					} else if (personVoList.size() > 1) {
						// Two or more contacts start a discussion chat from all their ids. This
						// branch needs a network connection and shows progress until receive gets
						// the response.
						ArrayList<String> personIds = new ArrayList<String>();
						if (personVoList != null) {
							for (ContactVo contactVo : personVoList) {
								personIds.add(contactVo.getContactId());
							}
							if (NetWorkUtil.isNetworkConnected(this)) {
								DialogUtil.getInstance().showProgressDialog(this);
								MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
								MessageServiceUtil.createDiscussChat(personIds);
							} else {
								Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				case 38:
					// CHATTYPE defaults to 0, which matches no branch. 1 is handled as private and
					// looked up by creator id, and 3 or 4 are looked up by chat id.
					int chatType = data.getIntExtra("CHATTYPE", 0);
					if (chatType == 1) {// 私聊
						chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(chatId);
						ChatRoomVo vo3 = chatRoomVo;
						if (vo3 == null || vo3.getChatId() == null) {
							MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
							String cId = UUIDBuilder.getInstance().getRandomUUID();
							createLocalTempChatRoom(cId, chatId, "");
							MessageServiceUtil.createPrivateChat(cId, chatId);
						} else {
							showRemarkDialog(vo3);
						}
					} else if (chatType == 3 || chatType == 4) {
						// queryChatRoomById may return a room that is then passed straight to the
						// dialog.
						ChatRoomVo vo3 = ChatDBUtil.getInstance().queryChatRoomById(chatId);
						showRemarkDialog(vo3);
					}
					break;
				}
			}
		}
	}

	/**
	 * 创建本地临时聊天Vo
	 * 
	 * @param chatId
	 * @param createrId
	 * @param title
	 */
	private void createLocalTempChatRoom(String chatId, String createrId, String title) {
		// Stores a visible, enabled PRIVATE room with no unread count, not pinned, stamped with
		// the current time. This gives the new chat a local row before the server replies.
		ChatRoomVo vo = new ChatRoomVo();
		vo.setChatId(chatId);
		vo.setChatType(ChatType.PRIVATE);
		vo.setCreaterId(createrId);
		vo.setEnabled(true);
		vo.setLastAction(System.currentTimeMillis());
		vo.setNoticeCount(0);
		vo.setTitle(title);
		vo.setTop(0);
		vo.setVisible(true);

		ChatDBUtil.getInstance().addChatRoom(ChatFactory.getInstance().setChatRoomEntity(vo));
	}

	@Override
	public void receive(IcolleagueProtocol.Message message) {
		try {
			// Protocol messages are handled on the UI thread because both branches update dialogs
			// and views.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Type 10 answers a create-chat request. Type 4 answers a sent message, first
					// the attachment and then, if present, the remark.
					switch (message.getType().getNumber()) {
					case 10: // 创建聊天的响应
						IcolleagueProtocol.Response response = message.getResponse();
						DialogUtil.getInstance().cancelProgressDialog();
						// On a failed create-chat response only the progress dialog is closed and
						// the user stays on the list.
						if (response.getResultFlag()) {
							ChatRoomVo vo = ChatFactory.getInstance()
									.buildChatRoomVo(response.getCreateChat().getChat());
							reloadData();
							showRemarkDialog(vo);
						}
						break;
					case 4: // 发送消息的响应
						Log.i("info", "param response");
						// An empty remark means the last message is done: stop listening for
						// Say_Response and finish with the success toast. Otherwise the remark is
						// sent, and its own response ends up back here with an empty remark.
						if (TextUtils.isEmpty(shareText)) {
							DialogUtil.getInstance().cancelProgressDialog();
							MessageSubject.getInstance().removeObserver(ChatShareActivity.this,
									IcolleagueProtocol.MSG.Say_Response);
							initPopuwindow(getString(R.string.base_toast_share_success));
						} else {
							sendTextMessage(chatRoomVo.getChatId(), shareText, null);
						}
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		// Clean up before super.onDestroy: the progress dialog, the session receiver, and both
		// message-subject registrations.
		DialogUtil.getInstance().cancelProgressDialog();
		if (customDialogReceiver != null) {
			unregisterReceiver(customDialogReceiver);
		}
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Say_Response);
		super.onDestroy();
		// Fields are nulled after destruction. Any callback that arrives later would see these as
		// null.
		headerBarTvTitle = null;
		customListView = null;
		mAdapter = null;
		chatRoomList = null;
		filePath = null;
		shareText = null;
		customBuilder = null;
	}

	@Override
	public void onBackPressed() {
		// Back navigation proceeds only while customBuilder is null.
		if (customBuilder == null) {
			super.onBackPressed();
		}
	}

	/**
	 * Static, and holds the activity through a WeakReference, so the registered receiver does not
	 * keep a destroyed activity reachable.
	 */
	public static class CustomDialogReceiver extends BroadcastReceiver {
        private final WeakReference<ChatShareActivity> mActivity; 


        public CustomDialogReceiver(ChatShareActivity activity){ 
            mActivity = new WeakReference<ChatShareActivity>(activity); 
        } 
        @Override
        public void onReceive(Context arg0, Intent arg1) { // 接收session过失广播
            try {
                // Does nothing once the activity has been garbage-collected.
                if (mActivity.get() == null)
                    return;
                String action = arg1.getAction();
                if (TextUtils.equals(action, Constants.getSessionTimeOutReceiverAction(arg0))) {
                    LogoutType logoutType = (LogoutType) arg1.getSerializableExtra("type");
                    if (logoutType != null) {
                        // Only the PWD_CHANGE and SESSION_TIMEOUNT logout types are handled. They
                        // are passed to the message controller when one exists, and any exception
                        // is printed and ignored.
                        if (LogoutType.PWD_CHANGE.equals(logoutType) || LogoutType.SESSION_TIMEOUNT.equals(logoutType)) {
                            // 修改密码以及session过时，弹出dialog提示用户退出程序
                            if (ICContext.getInstance().getMessageController() == null) {
                                return;
                            }
                            ICContext.getInstance().getMessageController().sessionTimeOut(mActivity.get(), logoutType);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
