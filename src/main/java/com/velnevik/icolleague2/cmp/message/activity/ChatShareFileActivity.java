/*
 * Lets the user send shared files or a shared link to a chosen chat, or save the files into the
 * app. initData reads a JSON extra into filePaths and shareContent and lists the recent chats.
 * Picking a chat, or one made through the contact picker or search, opens a remark popup. Its
 * callback starts an upload chain: each successful upload reaches notifyMessage, which sends the
 * next file from filePaths or, once the queue is empty, the remark text. receive runs on the UI
 * thread. It handles the Say_Response case by showing the result popup, and the
 * CreateChat_Response case by opening the remark popup for the new chat.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.velnevik.icolleague2.cmp.message.view.ChatShareToPopuwindow;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.UploadResponseBean;
import com.velnevik.icolleague2.utils.core.UploadV1ResponseBean;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers with ResourceMessageSubject per upload, keyed by attach id and message id, and with
 * MessageSubject per response type. chatId, filePaths and shareText are shared across the UI
 * thread and these callbacks, so they must be set before an upload starts.
 */
public class ChatShareFileActivity extends BaseActivity implements IResourceObserver, IMessageObserver{

    private ListView customListView;
    private EditText searchEt;
    private TextView headerBarTvTitle, headerBarLeftTv;
    private ChatRoomAdapter mAdapter;
    private List<ChatRoomVo> chatRoomList = new ArrayList<ChatRoomVo>();
    /**
     * onBackPressed only acts while this is null; the "stay in app" button resets it to null
     * before leaving.
     */
    private CustomDialog.Builder customBuilder;
    private String filePath;
    /**
     * Queue of files still to send, filled once in initData with paths outside the app's private
     * data directory. sendShareMessage and sendShareLinkMessage take items from the front, so the
     * list shrinks as files are sent.
     */
    private List<String> filePaths = new ArrayList<String>();
    /**
     * Remark typed in the share popup, sent as a plain text message after the last upload
     * succeeds; sendTextMessage clears it afterwards.
     */
    private String shareText;
    /**
     * Target chat for every upload and text message; set from a list click, a picker result, or a
     * chat-creation response.
     */
    private String chatId;
    private String action;
    private boolean fromShare;
    private PopupWindow mPopupWindow;
    private CustomDialogReceiver customDialogReceiver;
    /**
     * Starts empty rather than null so the indexOf and substring calls in showRemarkDialog and
     * sendThirdPathMessage work when no text was shared.
     */
    private String shareContent = "";
    /**
     * Everything from the first "http" in shareContent; non-empty only for link shares, and
     * together with shareContent it picks the link path over the file path.
     */
    private String shareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_share_to);
        customDialogReceiver = new CustomDialogReceiver(this);
        // Registered before any view work so a session timeout or password change broadcast
        // reaches this screen for its whole life; onDestroy unregisters it.
        this.registerReceiver(customDialogReceiver, new IntentFilter(
                Constants.getSessionTimeOutReceiverAction(this)));
        findViews();

        // When the EMM_OPEN meta-data flag is on, the new-chat and search entries are hidden,
        // leaving only the recent chat list and save-to-app.
        if (AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN")) {
            findViewById(R.id.chat_layout).setVisibility(View.GONE);
            findViewById(R.id.search_layout).setVisibility(View.GONE);
        }

        initData();
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        searchEt = (EditText) findViewById(R.id.search_et);
        customListView = (ListView) findViewById(R.id.listview);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.message_title_share_to);
    }

    private void initData() {
        // A missing or malformed extra makes the JSON constructor throw; the catch below then
        // leaves shareContent empty and filePaths empty, and the screen still loads the chat list.
        String filePathJson = getIntent().getStringExtra("filePathJson");
        try {
            JSONObject jsonObject = new JSONObject(filePathJson);
            if (jsonObject.has("shareContent")) {
                shareContent = jsonObject.getString("shareContent");
                // For a text like "Weekly report@Sales figures http…", shareUrl becomes the tail
                // from "http" to the end; text without "http" leaves shareUrl empty, so it is
                // treated as a file share.
                if (shareContent.indexOf("http") > -1) {
                    shareUrl = shareContent.substring(shareContent.indexOf("http"));
                }
            }
            if (jsonObject.has("filePath")) {
                String filePathValue = jsonObject.getString("filePath");
                if (!TextUtils.isEmpty(filePathValue)) {
                    // The "filePath" value is itself a JSON array string, so it is parsed a second
                    // time. Paths inside the app's own data directory are dropped here and never
                    // uploaded or copied.
                    JSONArray jsonArray = new JSONArray(filePathValue);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String path = jsonArray.getString(i);
                        if (!isPrivateAppFile(path)) {
                            filePaths.add(path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only colleague, discuss, depart and private chats can receive shares; every other chat
        // type from the recent list is filtered out.
        List<ChatRoomVo> list = ChatDBUtil.getInstance().queryRecentChatRoomList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getChatType().equals(ChatType.COLLEAGUE) ||
                        list.get(i).getChatType().equals(ChatType.DISCUSS) ||
                        list.get(i).getChatType().equals(ChatType.DEPART) ||
                        list.get(i).getChatType().equals(ChatType.PRIVATE)) {
                    chatRoomList.add(list.get(i));
                }
            }
        }
        mAdapter = new ChatRoomAdapter(this, chatRoomList);
        customListView.setAdapter(mAdapter);
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes chatRoomList directly, which is the same list the adapter
                // was given.
                chatId = chatRoomList.get(position).getChatId();
                showRemarkDialog();
            }
        });

        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
                    intent.setAction(getPackageName()
                            + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                    intent.putExtra("Mode", 35);
                    // The chosen contacts come back to onActivityResult under request code 20.
                    startActivityForResult(intent, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Opening the search screen on focus, then clearing focus, means the field never
                // keeps focus, so each new tap gains focus again and fires this listener.
                if (hasFocus) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(getPackageName()
                                + ".action.CONTACT_SEARCH_MEMBER_ACTION");
                        intent.putExtra("Mode", 38);
                        startActivityForResult(intent, 38);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    searchEt.clearFocus();
                }
            }
        });
        // Saving into the app only makes sense for files, so the entry is hidden when shared text
        // is present.
        if (!TextUtils.isEmpty(shareContent)) {
            findViewById(R.id.chat_save_to_app_layout).setVisibility(View.GONE);
        }
        // Ensures the search field does not start focused, so focus is only gained by a later user
        // tap.
        searchEt.clearFocus();
    }

    /**
     * Returns true for a path that resolves inside the app's data directory, comparing canonical
     * paths so ".." segments and symlinks cannot hide the real location. If dataDir is "/data/x",
     * then "/data/x" and "/data/x/files/a.txt" match, while "/data/x2/a.txt" does not, because of
     * the separator check. An empty path returns false. A path that cannot be resolved returns
     * true, so initData drops it.
     */
    private boolean isPrivateAppFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Rebuilds the list in place with the same chat-type filter as initData and hands it to the
     * adapter. It runs after a new chat is created so that chat appears in the list.
     */
    private void reloadData() {
        if (chatRoomList == null) {
            chatRoomList = new ArrayList<ChatRoomVo>();
        }
        chatRoomList.clear();
        List<ChatRoomVo> list = ChatDBUtil.getInstance().queryRecentChatRoomList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getChatType().equals(ChatType.COLLEAGUE) ||
                        list.get(i).getChatType().equals(ChatType.DISCUSS) ||
                        list.get(i).getChatType().equals(ChatType.DEPART) ||
                        list.get(i).getChatType().equals(ChatType.PRIVATE)) {
                    chatRoomList.add(list.get(i));
                }
            }
        }
        mAdapter.setChatRoomList(chatRoomList);
    }

    /**
     * Copies every queued path on a worker thread so file I/O stays off the UI thread. Only when
     * all copies return does it show the result popup, back on the UI thread. The queue is read,
     * not consumed, so the files stay available for sending.
     */
    private void saveFileToApp() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < filePaths.size(); i++) {
                    FileUtil.saveFileToApp(filePaths.get(i));
                }
                try {
                    ChatShareFileActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            initPopuwindow(getString(R.string.base_toast_save_success));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        thread.start();
    }

    /**
     * Runs when the user confirms the remark popup. It stores the remark, logs the share action,
     * then starts either the link flow or the file upload chain. Text shares with no URL fall to
     * the file branch.
     */
    private ChatShareToPopuwindow.EditCallback callBack = new ChatShareToPopuwindow.EditCallback() {

        @Override
        public void setEditText(String shareText) {
            ChatShareFileActivity.this.shareText = shareText;
            ICActionLogUtil.getInstance().addActionLogBykey("sharePageAction", "shareToChatAction");
            if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareUrl)) {
                sendShareLinkMessage();
            } else {
                sendShareMessage();
            }
        }
    };

    private void showRemarkDialog() {
        String filename = "";
        // For a link share the popup shows the shared text cut before its last "@", but only when
        // that "@" is past index 1. "Weekly report@Sales http…" shows "Weekly report", while "@x
        // http…" is shown whole.
        if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareUrl)) {//分享信息
            filename = shareContent;
            if (filename.lastIndexOf("@") > 1) {
                filename = filename.substring(0, filename.lastIndexOf("@"));
            }

        } else {//分享文件
            // The remark is reset for each file share so text from an earlier popup is not sent
            // again.
            shareText = "";
            if (filePaths == null || filePaths.size() == 0) {
                Toast.makeText(this, R.string.base_toast_file_not_support, Toast.LENGTH_SHORT).show();
                return;
            }
            // The first queued file only names the popup; it stays in the queue until
            // sendShareMessage removes it.
            filePath = filePaths.get(0);
            filename = new File(filePath).getName();
        }
        ChatShareToPopuwindow popuwindow = new ChatShareToPopuwindow(this, chatId, filename);
        popuwindow.setEditCallback(callBack);
        popuwindow.show();
    }

    /**
     * 发送结果pop
     */
    public void initPopuwindow(final String title) {
        // Wrapped in runOnUiThread because it is also called from the save worker thread and from
        // receive.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater mLayoutInflater = LayoutInflater.from(ChatShareFileActivity.this);
                View view = mLayoutInflater.inflate(R.layout.base_share_result_dialog, null);

                TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
                TextView rebackTv = (TextView) view.findViewById(R.id.reback_tv);
                final TextView remainTv = (TextView) view.findViewById(R.id.remain_tv);
                if (!TextUtils.isEmpty(title)) {
                    titleTv.setText(title);
                }
                remainTv.setText(getString(R.string.base_label_stay) + getResources().getString(R.string.app_name));
                rebackTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismissing before exit and finish keeps the popup window from outliving
                        // its activity.
                        mPopupWindow.dismiss();
                        //返回原应用
                        ConfigUtil.getInst().exit();
                        finish();
                    }
                });

                if (AppManagerUtil.getBooleanMetaDataByKey(ChatShareFileActivity.this, "EMM_OPEN")) {
                    remainTv.setVisibility(View.GONE);
                }

                remainTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mPopupWindow.dismiss();
                            // Reset so onBackPressed behaves normally if this activity is still
                            // reachable after goMain.
                            customBuilder = null;
                            goMain();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Swallow clicks on the background so the popup stays open
                view.findViewById(R.id.bgTagView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // A background drawable is set, together with outside touch disabled and focus
                // enabled, so only the two buttons close the popup. onBackPressed also ignores the
                // back key while it shows.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setFocusable(true);
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });
    }

    protected void goMain() {
        // Closes every other activity before opening the main screen. The flag set on ConfigUtil
        // is read elsewhere and is not used in this class.
        ConfigUtil.getInst().exitAllUnless(ChatShareFileActivity.this);
        ConfigUtil.getInst().isUncheckPin = true;
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.MAIN_ACTION");
        intent.putExtra("from", "chat_icolleague2");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        finish();
    }

    /**
     * Sends one file: it removes the head of the queue and picks the message kind by extension,
     * ignoring case. "…/photo.PNG" goes as an image, "…/clip.mp4" as a video, and "…/notes" or
     * ".docx" as a plain file. The extension is taken after the last dot of the whole path, so a
     * dot in a folder name with none in the file name gives a suffix that matches nothing, and the
     * file is sent as a plain file. notifyMessage calls this again for the next item after each
     * successful upload.
     */
    private void sendShareMessage() {
        if (filePaths != null && filePaths.size() > 0) {
            filePath = filePaths.remove(0);

            int dotIndex = filePath.lastIndexOf(".");
            String fileType = dotIndex >= 0 ? filePath.substring(dotIndex) : "";
            if (fileType.equalsIgnoreCase(".jpg") || fileType.equalsIgnoreCase(".bmp")
                    || fileType.equalsIgnoreCase(".png")) {
                sendImageMessage(FilePathUtil.getInstance().getFileName(filePath), filePath, null);
            } else if (fileType.equalsIgnoreCase(".3gp") || fileType.equalsIgnoreCase(".avi")
                    || fileType.equalsIgnoreCase(".mp4") || fileType.equalsIgnoreCase(".flv")
                    || fileType.equalsIgnoreCase(".mrvb")) {
                sendVideoMessage(FilePathUtil.getInstance().getFileName(filePath), filePath, null);
            } else {
                sendFileMessage(FilePathUtil.getInstance().getFileName(filePath), filePath, null);
            }
        }
    }

    /**
     * Only the first queued file is used, as the link's image. With no file it goes straight to
     * the message step with an empty attach id; otherwise the image is uploaded first and its
     * attach id is passed on.
     */
    private void sendShareLinkMessage() {
        if (filePaths != null && filePaths.size() > 0) {
            filePath = filePaths.remove(0);
        }
        if (TextUtils.isEmpty(filePath)) {//且没有文件
            sendThirdPathMessage("");
        } else {
            onUpload(filePath);
        }
    }

    /**
     * Builds the rich-text "webShare" payload. url is the text from the first "http", and content
     * is the text before it. If that prefix has an "@" past index 1, the part before it becomes
     * the title and the part between the last "@" and the last "http" becomes the content. "Weekly
     * report@Sales figures http…" gives title "Weekly report" and content "Sales figures ".
     */
    private void sendThirdPathMessage(String attachId) {
        JSONObject jsonObject = new JSONObject();
        // The image URL is built even for an empty attach id, so a link shared without a file
        // still carries an imgUrl value.
        String downloadUrl = ConfigUtil.getInst().getDownloadUrl(attachId, "org");
        String url = "";
        String content = "";
        if (shareContent.indexOf("http") > -1) {
            url = shareContent.substring(shareContent.indexOf("http"));
            content = shareContent.substring(0, shareContent.indexOf("http"));
        }
        String title = content;
        if (content.lastIndexOf("@") > 1) {
            title = shareContent.substring(0, content.lastIndexOf("@"));
            try {
                // This throws when the last "@" lies after the last "http", for example inside the
                // URL; the empty catch then keeps content as the whole prefix before "http".
                content = shareContent.substring(shareContent.lastIndexOf("@") + 1, shareContent.lastIndexOf("http"));
            } catch (Exception e) {

            }
        }
        if (!TextUtils.isEmpty(title)) {
            // Caps keep the card short: the title is cut to 25 characters and the content to 35.
            if (title.length() > 25) {
                title = title.substring(0, 25);
            }
        } else {
            title = "";
        }

        if (!TextUtils.isEmpty(content)) {
            if (content.length() > 35) {
                content = content.substring(0, 35);
            }
        } else {
            content = "";
        }
        try {
            jsonObject.put("type", "webShare");
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("type", "browser");
            dataJsonObject.put("imgUrl", downloadUrl);
            dataJsonObject.put("title", title);
            dataJsonObject.put("originatorId", CacheUtil.getInstance().getUserId());
            dataJsonObject.put("content", content == null ? "" : content);
            dataJsonObject.put("url", url);
            jsonObject.put("data", dataJsonObject);
            // The payload is sent as an expand message; its upload result comes back through
            // notifyMessage like a file upload.
            sendExpandMessage(jsonObject.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a single file as a multipart upload with the image storage type, outside the
     * ResourceTask queue. On success it reads the attach id and builds the link message with it.
     * On failure it closes the progress dialog and shows a toast, and no message is sent.
     */
    protected void onUpload(String imagePath) {
        final String url = ConfigUtil.getInst().getFileUploadUrl();

        LinkedHashMap<String, Object> requestParams = new LinkedHashMap<String, Object>();
        // 加上存储类型
        requestParams.put("type", AttachmmentType.IMAGE.getValue() + "");
        List<File> filelist = new ArrayList<File>();
        filelist.add(new File(imagePath));
        requestParams.put("filename", filelist);

        UploadFileProgressRequest uploadFileRequest = new UploadFileProgressRequest(requestParams,
                url);
        NetWork.getInstance().sendRequest(uploadFileRequest, new NetWorkCallback() {

            @Override
            public void success(String responseInfo, Response response, Object... args) {
                String data = "";
                String error = "";
                // The response shape depends on the upload endpoint: "upload" returns the id in
                // data, while "upload-v1" returns it in data.attachId. If parsing throws, data
                // stays empty and the link message is still sent without an image.
                if (url.endsWith("upload")) {
                    try {
                        Gson gson = new Gson();
                        UploadResponseBean responseBean = gson.fromJson(responseInfo,
                                UploadResponseBean.class);
                        if (!responseBean.success) {
                            if (TextUtils.equals(responseBean.code, "1000")) {
                            }
                        }

                        data = responseBean.data;
                        error = responseBean.message;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.endsWith("upload-v1")) {
                    try {
                        Gson gson = new Gson();
                        UploadV1ResponseBean responseBean = gson.fromJson(responseInfo,
                                UploadV1ResponseBean.class);
                        if (!TextUtils.equals(responseBean.code, "1000")) {

                        }

                        data = responseBean.data.attachId;
                        error = responseBean.message;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sendThirdPathMessage(data);
            }

            @Override
            public void fail(int status, String errorMsg, Object... args) {
                try {
                    ChatShareFileActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(ChatShareFileActivity.this,
                                    R.string.base_toast_share_fail, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    public void sendTextMessage(String sendId, String msg, String messageId) {
        // An empty remark sends nothing. The text is cleared after sending so a later
        // notifyMessage for this activity cannot send it twice.
        if (TextUtils.isEmpty(msg)) return;
        MessageServiceUtil.sendTextMessage(sendId, TextUtils.isEmpty(messageId) ?
                UUIDBuilder.getInstance().getRandomUUID() : messageId, msg);
        shareText = "";
    }

    /**
     * Registers this activity as observer for the new temp attach id and message id before queuing
     * the upload, so the result is sure to reach notifyMessage. A caller-supplied message id is
     * kept; otherwise a fresh UUID is used. The progress dialog shown here is closed in
     * notifyMessage.
     */
    public void sendImageMessage(String imgName, String srcPath, String messageId) {
        String attachId = UUIDBuilder.getInstance().getRandomUUID();
        messageId = TextUtils.isEmpty(messageId) ? UUIDBuilder.getInstance().getRandomUUID() : messageId;
        // The image is swapped for a smaller copy first, so the MD5, the local attach record and
        // the uploaded file all refer to the same file.
        srcPath = BitmapUtil.getSmallBitmapPath2(srcPath);
        String md5 = MD5Util.getFileMD5(srcPath);
        MessageLocalUtil.getmInstance().addFileAttach(attachId, imgName, srcPath, md5);
        ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
        DialogUtil.getInstance().showProgressDialog(this);
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(messageId);
        task.setChatId(chatId);
        task.setTempAttachId(attachId);
        task.setSourceFilePath(srcPath);
        task.setMethod(ResourceTaskMethod.UPLOAD);
        task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        task.setBufferSize(1024);
        task.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);
        ICResourceControl.getInstance().upload(chatId, task);
    }

    /**
     * Same flow as sendImageMessage without resizing. It shows no progress dialog and sets no
     * buffer size on the task.
     */
    public void sendVideoMessage(String videoName, String videoPath, String messageId) {
        String attachId = UUIDBuilder.getInstance().getRandomUUID();
        messageId = TextUtils.isEmpty(messageId) ? UUIDBuilder.getInstance().getRandomUUID() : messageId;
        String md5 = MD5Util.getFileMD5(videoPath);
        MessageLocalUtil.getmInstance().addFileAttach(attachId, videoName, videoPath, md5);
        ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(messageId);
        task.setChatId(chatId);
        task.setTempAttachId(attachId);
        task.setSourceFilePath(videoPath);
        task.setMethod(ResourceTaskMethod.UPLOAD);
        task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        task.setMimeType(IcolleagueProtocol.AttachmmentType.VIDEO);
        ICResourceControl.getInstance().upload(chatId, task);
    }

    /**
     * Same flow as sendImageMessage for a file sent unchanged with the application type; it shows
     * the progress dialog that notifyMessage later closes.
     */
    public void sendFileMessage(String filename, String filePath, String messageId) {
        String attachId = UUIDBuilder.getInstance().getRandomUUID();
        messageId = TextUtils.isEmpty(messageId) ? UUIDBuilder.getInstance().getRandomUUID() : messageId;
        String md5 = MD5Util.getFileMD5(filePath);
        MessageLocalUtil.getmInstance().addFileAttach(attachId, filename, filePath, md5);
        ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
        DialogUtil.getInstance().showProgressDialog(this);
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(messageId);
        task.setChatId(chatId);
        task.setTempAttachId(attachId);
        task.setSourceFilePath(filePath);
        task.setMethod(ResourceTaskMethod.UPLOAD);
        task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        task.setBufferSize(1024);
        task.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
        ICResourceControl.getInstance().upload(chatId, task);
    }

    /**
     * Clearing filePaths makes notifyMessage end the chain with the remark text instead of looking
     * for more files. The task has an empty source path and carries the JSON payload in cont. The
     * parameter hides the shareContent field inside this method.
     */
    public void sendExpandMessage(String shareContent, String messageId) {
        filePaths = null;
        String attachId = UUIDBuilder.getInstance().getRandomUUID();
        messageId = TextUtils.isEmpty(messageId) ? UUIDBuilder.getInstance().getRandomUUID() : messageId;
        String filePath = "";
        ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(messageId);
        task.setChatId(chatId);
        task.setTempAttachId(attachId);
        task.setSourceFilePath(filePath);
        task.setMethod(ResourceTaskMethod.UPLOAD);
        task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        task.setMimeType(IcolleagueProtocol.AttachmmentType.RICHTEXT);
        task.setCont(shareContent);

        ICResourceControl.getInstance().upload(chatId, task);
    }

    @Override
    public void notifyMessage(ResourceMessage message) {
        // Closed first so the dialog goes away on failure as well as success.
        DialogUtil.getInstance().cancelProgressDialog();
        if (message.isSuccess()) {
            if (message.getMethod().equals(ResourceTaskMethod.UPLOAD)) {
                String cId = message.getChatId();
                String msgId = message.getMessageId();
                String fId = message.getAttachId();
                // The temp attach id is the key of the local attach row created before upload;
                // below it is replaced by the server's attach id.
                String filename = message.getTempAttachId();

                // Registered before sending so the server's Say_Response reaches receive, which
                // shows the success popup.
                MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);
                // A fresh upload sends the attach message now; a retried one hands off to
                // DelayMessagesProcessTask for that message and chat.
                if (!message.isRetry()) {
                    MessageServiceUtil.sendAttachMessage(cId, msgId, fId,
                            message.getContent());
                } else {
                    DelayMessagesProcessTask delayTask = new DelayMessagesProcessTask(msgId, cId);
                    delayTask.execute();
                }
                MessageDBUtil.getInstance().updateAttachMessage(msgId, fId);
                AttachDBUtil.getInstance().updateAttach(filename, fId);
                // This is what chains the share: each successful upload starts the next queued
                // file, and after the last one the remark text is sent. A failed upload stops the
                // chain with a toast, and the files still queued are not sent.
                if (filePaths != null && filePaths.size() != 0) {
                    sendShareMessage();
                } else {
                    sendTextMessage(cId, shareText, null);
                }
            }
        } else {
            Toast.makeText(ChatShareFileActivity.this, R.string.base_toast_send_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Despite the local name, this extra holds the contact or chat id chosen in the picker
            // or search screen.
            String time = data.getStringExtra("CHATID");
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 20:
                        ArrayList<ContactVo> contactList = (ArrayList<ContactVo>) data
                                .getSerializableExtra("NAME_LIST");
                        // One contact reuses an existing private chat when one exists. Otherwise a
                        // local placeholder room is stored and the server is asked to create the
                        // chat, and receive later opens the remark popup with the real chat id.
                        if (contactList.size() == 1) {
                            ContactVo contactVo = contactList.get(0);
                            if (TextUtils.isEmpty(contactVo.getContactId())) {
                                DialogUtil.showToast(this, getString(R.string.base_toast_person_not_exist));
                                return;
                            }
                            ChatRoomVo chatRoomVo = ChatDBUtil.getInstance()
                                    .queryChatRoomByCreaterId(contactVo.getContactId());
                            if (chatRoomVo != null && !TextUtils.isEmpty(chatRoomVo.getChatId())) {
                                chatId = chatRoomVo.getChatId();
                                showRemarkDialog();
                            } else {
                                MessageSubject.getInstance().addObserver(this,
                                        IcolleagueProtocol.MSG.CreateChat_Response);
                                String msgId = UUIDBuilder.getInstance().getRandomUUID();
                                createLocalTempChatRoom(msgId, contactVo.getContactId(),
                                        contactVo.getContactName());
                                MessageServiceUtil.createPrivateChat(msgId, contactVo.getContactId());
                            }
                        } else if (contactList.size() > 1) {
                            ArrayList<String> userList = new ArrayList<String>();
                            if (contactList != null) {
                                for (ContactVo contact : contactList) {
                                    userList.add(contact.getContactId());
                                }
                                if (NetWorkUtil.isNetworkConnected(this)) {
                                    DialogUtil.getInstance().showProgressDialog(this);
                                    MessageSubject.getInstance().addObserver(this,
                                            IcolleagueProtocol.MSG.CreateChat_Response);
                                    MessageServiceUtil.createDiscussChat(userList);
                                } else {
                                    Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        break;
                    case 38:
                        int chatType = data.getIntExtra("CHATTYPE", 0);
                        // A private result goes through the same lookup-or-create path as a single
                        // picked contact.
                        if (chatType == 1) {//私聊
                            ChatRoomVo chatRoomVo1 = ChatDBUtil.getInstance()
                                    .queryChatRoomByCreaterId(time);
                            if (chatRoomVo1 == null || chatRoomVo1.getChatId() == null) {
                                MessageSubject.getInstance()
                                        .addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
                                String msgId1 = UUIDBuilder.getInstance().getRandomUUID();
                                createLocalTempChatRoom(msgId1, time, "");
                                MessageServiceUtil.createPrivateChat(msgId1, time);
                            } else {
                                chatId = chatRoomVo1.getChatId();
                                showRemarkDialog();
                            }
                        } else if (chatType == 3 || chatType == 4) {//群
                            chatId = time;
                            showRemarkDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stores a visible, unpinned private room with no unread notices, keyed by the request's
     * message id, so the chat exists locally before the server replies.
     */
    private void createLocalTempChatRoom(String msgId, String creat, String title) {
        ChatRoomVo cr = new ChatRoomVo();
        cr.setChatId(msgId);
        cr.setChatType(ChatType.PRIVATE);
        cr.setCreaterId(creat);
        cr.setEnabled(true);
        cr.setLastAction(System.currentTimeMillis());
        cr.setNoticeCount(0);
        cr.setTitle(title);
        cr.setTop(0);
        cr.setVisible(true);
        ChatDBUtil.getInstance().addChatRoom(ChatFactory.getInstance().setChatRoomEntity(cr));
    }

    @Override
    public void receive(final IcolleagueProtocol.Message msg) {
        try {
            ChatShareFileActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (msg.getType().getNumber()) {
                        // Acknowledgement of a sent message: the Say_Response observer is dropped
                        // so later sends don't show the popup twice, and the success popup
                        // appears.
                        case 4:
                            MessageSubject.getInstance().removeObserver(ChatShareFileActivity.this,
                                    IcolleagueProtocol.MSG.Say_Response);
                            initPopuwindow(getString(R.string.base_toast_send_success));
                            break;
                        // Chat creation result: on success the new chat id becomes the target, the
                        // list is refreshed and the remark popup opens; on failure only the dialog
                        // closes.
                        case 10:
                            IcolleagueProtocol.Response resp0 = msg.getResponse();
                            boolean result = resp0.getResultFlag();
                            DialogUtil.getInstance().cancelProgressDialog();
                            if (result) {
                                chatId = resp0.getCreateChat().getChat().getChatId();
                                reloadData();
                                showRemarkDialog();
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
        // Cleans up in reverse of setup: the dialog, the receiver and both MessageSubject
        // observers are released before super. Fields are nulled afterwards so late callbacks find
        // no views or queue to act on.
        DialogUtil.getInstance().cancelProgressDialog();
        if (customDialogReceiver != null) {
            this.unregisterReceiver(customDialogReceiver);
        }
        MessageSubject.getInstance().removeObserver(this,
                IcolleagueProtocol.MSG.CreateChat_Response);
        MessageSubject.getInstance().removeObserver(this,
                IcolleagueProtocol.MSG.Say_Response);
        super.onDestroy();
        headerBarTvTitle = null;
        searchEt = null;
        customListView = null;
        mAdapter = null;
        chatRoomList = null;

        filePath = null;
        filePaths = null;
        shareText = null;
        chatId = null;

        action = null;
        customBuilder = null;
        mPopupWindow = null;
    }

    @Override
    public void onBackPressed() {
        // While the result popup shows, back does nothing, so the user must pick one of its two
        // buttons.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        if (customBuilder == null) {
            super.onBackPressed();
            ConfigUtil.getInst().exit();
        }
    }

    /**
     * Static and holding the activity only weakly, so a registered receiver cannot keep a
     * destroyed activity alive.
     */
    public static class CustomDialogReceiver extends BroadcastReceiver {
        private final WeakReference<ChatShareFileActivity> mActivity;

        public CustomDialogReceiver(ChatShareFileActivity activity) {
            mActivity = new WeakReference<ChatShareFileActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mActivity.get() == null) {
                    return;
                }
                String action = intent.getAction();
                // Only session timeout or password change broadcasts are passed to the message
                // controller, and only when one is present; all other types are ignored.
                if (TextUtils.equals(action, Constants.getSessionTimeOutReceiverAction(context))) {
                    LogoutType type = (LogoutType) intent.getSerializableExtra("type");
                    if (type != null
                            && (LogoutType.PWD_CHANGE.equals(type) || LogoutType.SESSION_TIMEOUNT
                            .equals(type)) && ICContext.getInstance()
                            .getMessageController() != null) {
                        ICContext.getInstance().getMessageController()
                                .sessionTimeOut(mActivity.get(), type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
