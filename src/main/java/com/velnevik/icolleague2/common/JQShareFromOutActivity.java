/*
 * Lets the user send content shared in from another app to a chat. The content is either a list of
 * local files or a text snippet that contains a web address. The target chat comes from the recent
 * chat list, a contact search or newly picked contacts. initData reads a JSON intent extra into
 * shareContent, shareUrl and the filePaths queue, then fills the chat list from the local
 * database. Picking a chat opens ChatShareToDialog, whose callback starts either the file chain
 * (one queued upload per file, each result in notifyMessage starting the next) or the link chain
 * (optional thumbnail upload, then a rich-text webShare message). After the last upload the remark
 * typed in the dialog goes out as text, and a send-message reply with no remark left shows the
 * result popup; the shared fields filePaths, shareText, chatRoomVo, sending and uploading carry
 * state between these callbacks.
 */
package com.velnevik.icolleague2.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.R;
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
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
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
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * ClassName:JQShareFromOutActivity
 * @Description 把他人应用内分享的文档或链接发送到会话中
 */
public class JQShareFromOutActivity extends BaseActivity implements IResourceObserver,IMessageObserver {
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView searchTv;
    private ListView customListView;
    private ChatRoomAdapter mAdapter;
    private CustomDialog.Builder customBuilder;
    private CustomDialogReceiver customDialogReceiver;
    /**
     * Recent chat rooms as read from the database; search filters them into chatRoomList.
     */
    private List<ChatRoomVo> allChatRoom = new ArrayList<ChatRoomVo>();
    /**
     * Backing list of the adapter; search clears and refills it in place, so the adapter keeps the
     * same list instance and only needs a notify.
     */
    private List<ChatRoomVo> chatRoomList = new ArrayList<ChatRoomVo>();
    /**
     * Chat chosen as the share target. The send methods read its chat ID, so showRemarkDialog or
     * onActivityResult must set it before any send starts.
     */
    private ChatRoomVo chatRoomVo;
    private boolean fromShare;
    private PopupWindow mPopupWindow;
    private ChatShareToDialog mChatShareToDialog;
    /**
     * Remark typed in the share dialog. It is sent as a text message after the last attachment,
     * and sendTextMessage clears it so the next send-message reply shows the success popup.
     */
    private String shareText;
    /**
     * Set when the dialog callback starts a send, so a second confirm is ignored; in this class
     * only the progress dialog's cancel listener sets it back to false.
     */
    private boolean sending;
    /**
     * True while a file attachment started by sendShareMessage is uploading. receive ignores
     * send-message replies while it is set, and notifyMessage clears it.
     */
    private boolean uploading;

    /**
     * Path being previewed or uploaded, taken from the head of filePaths.
     */
    private String filePath;
    /**
     * Queue of shared file paths. The send methods remove from the front, so its size is the
     * number of files still to send; sendExpandMessage sets it to null to mark that nothing is
     * left.
     */
    private List<String> filePaths = new ArrayList<String>();
    private String action;
    /**
     * Raw shared text. When it is non-empty the save-to-app entry is hidden, and the share counts
     * as a link share only if shareUrl is also set.
     */
    private String shareContent="";
    /**
     * Tail of shareContent from the first occurrence of http to the end; it stays empty when the
     * text has no http.
     */
    private String shareUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jq_share_to);
        // The receiver refreshes the chat list on update broadcasts and handles session timeout;
        // onDestroy unregisters it.
        customDialogReceiver = new CustomDialogReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getUpdateChatlistReceiverAction(this));
        filter.addAction(Constants.getSessionTimeOutReceiverAction(this));
        this.registerReceiver(customDialogReceiver, filter);

        // Views must be bound before initData, which attaches the adapter and the click listeners
        // to them.
        findViews();
        initData();
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        searchTv = (TextView) findViewById(R.id.search_tv);
        customListView = (ListView) findViewById(R.id.listview);

        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.message_title_share_to);
    }

    private void initData() {
        // The extra is a JSON object that may hold shareContent (text) and filePath (a JSON array
        // of paths stored as a string). A missing or malformed extra throws inside the try, which
        // leaves the fields empty or partly filled, and setup still continues.
        String filePathJson = getIntent().getStringExtra("filePathJson");
        try {
            JSONObject filePathJsonObj = new JSONObject(filePathJson);
            if (filePathJsonObj.has("shareContent")){
                shareContent = filePathJsonObj.getString("shareContent");
                // Example: for text like Doc@Intro followed by a space and a web address that
                // starts at index 10, shareUrl becomes everything from index 10 onward.
                if (shareContent.indexOf("http") > -1) {
                    shareUrl = shareContent.substring(shareContent.indexOf("http"));

                }
            }
            if (filePathJsonObj.has("filePath")) {
                String filePathV = filePathJsonObj.getString("filePath");
                if (!TextUtils.isEmpty(filePathV)){
                    JSONArray filePathArray = new JSONArray(filePathV);
                    for (int i=0;i<filePathArray.length();i++){
                        filePaths.add(filePathArray.getString(i));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter = new ChatRoomAdapter(this, chatRoomList);
        customListView.setAdapter(mAdapter);
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes chatRoomList, the adapter's list, not allChatRoom.
                chatRoomVo = chatRoomList.get(position);
                showRemarkDialog(chatRoomVo);
            }
        });

        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Copies every queued file into app storage on a worker thread.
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
                    // Opens contact selection; the picked contacts come back in onActivityResult
                    // under request code 20.
                    Intent intent = new Intent();
                    intent.setAction(JQShareFromOutActivity.this.getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                    intent.putExtra("Mode", 35);
                    JQShareFromOutActivity.this.startActivityForResult(intent, 20);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        searchTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Opens contact search; the result comes back under request code 38 with a
                    // chat ID and a chat type.
                    Intent intent = new Intent();
                    intent.setAction(JQShareFromOutActivity.this.getPackageName() + ".action.CONTACT_SEARCH_MEMBER_ACTION");
                    intent.putExtra("Mode", 38);
                    JQShareFromOutActivity.this.startActivityForResult(intent, 38);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A shared text has no local files to keep, so only sending is offered.
        if (!TextUtils.isEmpty(shareContent)){
            findViewById(R.id.chat_save_to_app_layout).setVisibility(View.GONE);
        }

        // search runs synchronously and closes this progress dialog at its end.
        DialogUtil.getInstance().showProgressDialog(this);
        search("");
    }

    /**
     * Reloads recent chats from the database and rebuilds chatRoomList. An empty filter keeps all
     * rooms. Otherwise only colleague, discuss, depart and private rooms whose title contains the
     * filter are kept. Every call in this class passes an empty string. A null or empty query
     * result leaves the list empty.
     */
    private void search(String s) {
        allChatRoom = ChatDBUtil.getInstance().queryRecentChatRoomList();
        chatRoomList.clear();
        if (allChatRoom != null && allChatRoom.size() > 0) {
            if (TextUtils.isEmpty(s)) {
                chatRoomList.addAll(allChatRoom);
            } else {
                for (int i = 0; i < allChatRoom.size(); i++) {
                    if (allChatRoom.get(i).getChatType().equals(ChatType.COLLEAGUE)
                            || allChatRoom.get(i).getChatType().equals(ChatType.DISCUSS)
                            || allChatRoom.get(i).getChatType().equals(ChatType.DEPART)
                            || allChatRoom.get(i).getChatType().equals(ChatType.PRIVATE)
                            ) {
                        if (allChatRoom.get(i).getTitle().contains(s)) {
                            chatRoomList.add(allChatRoom.get(i));
                        }
                    }
                }
            }
        }
        // The rebuild happened in place, so the adapter must be told to redraw.
        mAdapter.notifyDataSetChanged();
        DialogUtil.getInstance().cancelProgressDialog();
    }

    private void saveFileToApp() {
        // File copying runs off the UI thread. After the loop over all queued paths, the success
        // popup is posted back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i=0;i<filePaths.size();i++){
                    FileUtil.saveFileToApp(filePaths.get(i));
                }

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
     * Opens the confirm dialog for the chosen chat with a title and size preview. For a link share
     * the title is the text before the last @, but only when that @ is past index 1: Doc@Intro
     * gives Doc, while A@x keeps the whole text. The size is shown as 0B. For a file share only
     * the first queued path is previewed, with its byte length formatted by getFolderSize. With no
     * files a toast is shown and no dialog opens.
     */
    private void showRemarkDialog(ChatRoomVo vo) {
        chatRoomVo = vo;
        String title = "";
        String size = "";
        boolean isShareFiles;
        if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareUrl)) {
            if (shareContent.lastIndexOf("@") > 1) {
                title = shareContent.substring(0, shareContent.lastIndexOf("@"));
            } else {
                title = shareContent;
            }
            size = "0B";
            isShareFiles = false;
        } else {
            // Clears any remark left from an earlier dialog so it is not sent with this share.
            shareText = "";
            if (filePaths == null || filePaths.size()==0){
                Toast.makeText(this, R.string.base_toast_file_not_support, Toast.LENGTH_SHORT).show();
                return;
            }
            filePath = filePaths.get(0);
            title = filePath;
            size = JQFileUtil.getFolderSize(new File(filePath).length());
            isShareFiles = true;
        }
        // Only one dialog is kept at a time; an open one is dismissed before the new one replaces
        // it.
        if (mChatShareToDialog != null) {
            mChatShareToDialog.dismiss();
            mChatShareToDialog = null;
        }
        mChatShareToDialog = new ChatShareToDialog(this, chatRoomVo, title, size, isShareFiles);
        mChatShareToDialog.setEditCallback(callBack);
        mChatShareToDialog.show();
    }

    /**
     * 结果提示框
     */
    public void initPopuwindow(final String toast){
        // The work is posted to the UI thread because saveFileToApp calls this from a worker
        // thread and the popup touches views.
        this.runOnUiThread(new Runnable() {
            public void run() {
                View conentView = LayoutInflater.from(JQShareFromOutActivity.this).inflate(R.layout.base_share_result_dialog, null);
                //标题
                TextView titleTv = (TextView) conentView.findViewById(R.id.title_tv);
                //返回
                TextView rebackTv = (TextView) conentView.findViewById(R.id.reback_tv);
                //留在应用
                TextView remainTv = (TextView) conentView.findViewById(R.id.remain_tv);
                if(!TextUtils.isEmpty(toast)){
                    titleTv.setText(toast);
                }
                remainTv.setText(getString(R.string.base_label_stay)+JQShareFromOutActivity.this.getResources().getString(R.string.app_name));
                // Returning leaves through ConfigUtil exit and closes this screen.
                rebackTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        ConfigUtil.getInst().exit();
                        finish();
                    }
                });
                // Staying opens this app's main screen through goMain; customBuilder is reset so
                // back presses work again.
                remainTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mPopupWindow.dismiss();
                            customBuilder = null;

                            goMain();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // An empty click listener makes the background area consume taps instead of
                // passing them to views beneath.
                conentView.findViewById(R.id.bgTagView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // 创建一个PopupWindow
                // 参数1：contentView 指定PopupWindow的内容
                // 参数2：宽度
                // 参数3：高度
                mPopupWindow = new PopupWindow(conentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 设置背景效果，不然没有点击效果
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
                mPopupWindow.setOutsideTouchable(false);
                // The popup takes focus and ignores outside touches, so only its two buttons close
                // it.
                mPopupWindow.setFocusable(true);// popWindow是否可以获得焦点

                //在窗口中央显示
                mPopupWindow.showAtLocation(JQShareFromOutActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            }
        });
    }

    /**
     * Finishes the other activities except this one, sets isUncheckPin, and starts the main action
     * with a from marker before finishing itself.
     */
    protected void goMain() {
        ConfigUtil.getInst().exitAllUnless(this);
        ConfigUtil.getInst().isUncheckPin=true;
        Intent intent = new Intent();
        intent.setAction(JQShareFromOutActivity.this.getPackageName() + ".action.MAIN_ACTION");
        intent.putExtra("from", "chat_icolleague2");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setFlags overwrites the flags set on the two lines above, so the intent is started with
        // NEW_TASK and RESET_TASK_IF_NEEDED only.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        finish();
    }

    /**
     * Dialog confirm handler. It stores the remark, then starts the link chain when both
     * shareContent and shareUrl are set, and the file chain otherwise.
     */
    private ChatShareToDialog.EditCallback callBack = new ChatShareToDialog.EditCallback() {

        @Override
        public void setEditText(String editText) {
            if (!sending) {
                sending = true;
                DialogUtil.getInstance().showProgressDialog(JQShareFromOutActivity.this);
                // Cancelling the progress dialog is what releases the sending guard here.
                DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sending = false;
                    }
                });
                shareText = editText;

                if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareUrl)){
                    sendShareLinkMessage();
                }else {
                    sendShareMessage();
                }

            }
        }
    };

    /**
     * Takes the next queued path and picks the message kind by extension, ignoring case. .jpg,
     * .bmp and .png go as images; .3gp, .avi, .mp4, .flv and .mrvb go as video; anything else,
     * including a path with no dot, goes as a file. For example, report.PDF has the suffix .PDF
     * and is sent as a file. With a null or empty queue nothing happens. notifyMessage calls this
     * again after each finished upload until the queue is empty.
     */
    private void sendShareMessage() {
        if (filePaths!=null && filePaths.size()>0){
            filePath = filePaths.remove(0);
            uploading = true;
            // The suffix starts at the last dot, so archive.tar.gz yields .gz.
            String suffix = filePath.lastIndexOf(".") < 0 ? "" : filePath.substring(filePath
                    .lastIndexOf("."));
            if (suffix.equalsIgnoreCase(".jpg") || suffix.equalsIgnoreCase(".bmp")
                    || suffix.equalsIgnoreCase(".png")) {// 图片
                sendImageMessage(FilePathUtil.getInstance()
                        .getFileName(filePath), filePath, null);
            } else if (suffix.equalsIgnoreCase(".3gp")
                    || suffix.equalsIgnoreCase(".avi")
                    || suffix.equalsIgnoreCase(".mp4")
                    || suffix.equalsIgnoreCase(".flv")
                    || suffix.equalsIgnoreCase(".mrvb")) {// 视频
                sendVideoMessage(FilePathUtil.getInstance()
                                .getFileName(filePath),
                        filePath, null);
            } else {// 文件
                sendFileMessage(FilePathUtil.getInstance().getFileName(
                        filePath), filePath, null);
            }
        }

    }
    /**************获取从外部分享的实体内容开始**************/
    private void sendShareLinkMessage() {
        // A queued file, if there is one, is uploaded as the link thumbnail. Without one the
        // webShare message is sent with an empty attachment ID.
        if (filePaths!=null && filePaths.size()>0){
            filePath = filePaths.remove(0);
        }
        if (TextUtils.isEmpty(filePath)) {
            sendThirdPathMessage("");
            return;
        }
        onUpload(filePath);
    }

    /**
     * Builds the webShare rich-text body from shareContent and the thumbnail attachment ID, then
     * sends it as an expand message. Example: for Doc@Intro plus a space and a web address at
     * index 10, url is the text from index 10 and content is Doc@Intro with its space. The last @
     * is at index 3, past 1, so title is Doc and content becomes the slice from index 4 to the
     * last http, Intro with its space.
     */
    private void sendThirdPathMessage(String attId) {
        JSONObject bodyJobj = new JSONObject();
        // The image URL is derived from attId, which is empty when no thumbnail was uploaded.
        String imgUrl = ConfigUtil.getInst().getDownloadUrl(attId, "org");
        String title = "";
        String content = "";
        String url = "";
        if (shareContent.indexOf("http") > -1) {
            url = shareContent.substring(shareContent.indexOf("http"));
            content = shareContent.substring(0, shareContent.indexOf("http"));
        }

        if (content.lastIndexOf("@") > 1) {
            title = content.substring(0, content.lastIndexOf("@"));
            // If this slice throws, content keeps the text before http.
            try {
                content = shareContent.substring(shareContent.lastIndexOf("@")+1, shareContent.lastIndexOf("http"));
            } catch (Exception e) {
            }
        } else {
            title = content;
        }
        // Title is cut to 25 characters and content to 35; for example, a 40-character title keeps
        // its first 25.
        title = title.length() > 25 ? title.substring(0, 25) : title;
        content = content.length() > 35 ? content.substring(0, 35) : content;
        try {
            bodyJobj.put("type", "webShare");
            JSONObject data = new JSONObject();
            data.put("type", "browser");
            data.put("imgUrl", imgUrl);
            data.put("title", title);
            data.put("originatorId", CacheUtil.getInstance().getUserId());
            data.put("content", content == null ? "" : content);
            data.put("url", url);
            bodyJobj.put("data", data);
            sendExpandMessage(bodyJobj.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the file as a multipart upload tagged with the image attachment type, then sends the
     * link message with the returned attachment ID. The response is parsed in the shape that
     * matches the URL ending, upload or upload-v1. Any other ending, or a parse error, leaves
     * attId empty and the message is still sent.
     */
    protected void onUpload(String filePath) {
        final String url = ConfigUtil.getInst().getFileUploadUrl();
        LinkedHashMap<String, Object> temporary = new LinkedHashMap<>();
        temporary.put("type", AttachmmentType.IMAGE.getValue() + "");
        List<File> files = new ArrayList<>();
        files.add(new File(filePath));
        temporary.put("filename", files);
        UploadFileProgressRequest request = new UploadFileProgressRequest(temporary, url);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {

            @Override
            public void success(String reponse, Response response, Object... parameter) {
                String attId = "";
                if (url.endsWith("upload") ) {
                    try {
                        Gson gson = new Gson();
                        UploadResponseBean res = gson.fromJson(reponse, UploadResponseBean.class);
                        if (res.success) {

                        } else {
                            if (TextUtils.equals(res.code, "1000")) {}
                        }
                        attId = res.data;
                        String msg = res.message;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.endsWith("upload-v1")) {
                    try {
                        Gson gson = new Gson();
                        UploadV1ResponseBean res = gson.fromJson(reponse, UploadV1ResponseBean.class);
                        if (TextUtils.equals(res.code, "1000")) {

                        }

                        attId = res.data.attachId;
                        String msg = res.message;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                sendThirdPathMessage(attId);
            }

            @Override
            public void fail(final int errorCode, String message, final Object... parameter) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(JQShareFromOutActivity.this, R.string.base_toast_share_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**************获取从外部分享的实体内容结束**************/
    /**
     * 发送文本
     *
     * @param chatId
     * @param cont
     * @param tempMsgId 临时的消息ID
     */
    public void sendTextMessage(String chatId, String cont, String tempMsgId) {
        // An empty remark sends nothing and leaves shareText as it is.
        if (TextUtils.isEmpty(cont)) {
            return;
        }
        //构建临时msgId
        if (TextUtils.isEmpty(tempMsgId)) {
            // Generated when the caller passes none; every caller here passes null.
            tempMsgId = UUIDBuilder.getInstance().getRandomUUID();
        }
        MessageServiceUtil.sendTextMessage(chatId, tempMsgId, cont);
        // Clearing the remark makes the next send-message reply in receive show the success popup
        // instead of sending the text again.
        shareText = "";
    }

    /**
     * 发送图片
     *
     * @param fileName
     * @param filePath
     * @param tempMsgId
     */
    public void sendImageMessage(String fileName, String filePath, String tempMsgId) {
        // Each upload gets fresh temporary attachment and message IDs. notifyMessage later
        // replaces the temporary attachment ID with the server's ID in the local tables.
        String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
        if (TextUtils.isEmpty(tempMsgId)) {
            tempMsgId = UUIDBuilder.getInstance().getRandomUUID();
        }
        //压缩图片
        filePath = BitmapUtil.getSmallBitmapPath2(filePath);
        // The MD5 is taken from the compressed copy, which is the file actually stored and
        // uploaded.
        String fileMd5 = MD5Util.getFileMD5(filePath);
        //向数据库表中插入附件记录
        MessageLocalUtil.getmInstance().addFileAttach(tempAttachId, fileName, filePath, fileMd5);
        //添加上传附件观察者
        ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMsgId);
        DialogUtil.getInstance().showProgressDialog(JQShareFromOutActivity.this);
        /*
         * 资源上传添加
         */
        ResourceTask record = new ResourceTask();
        // The task carries the chat and temporary IDs, so the upload result can be matched back
        // through the observer registered above.
        record.setAdded(new Date());
        record.setMessageId(tempMsgId);
        record.setChatId(chatRoomVo.getChatId());
        record.setTempAttachId(tempAttachId);
        record.setSourceFilePath(filePath);
        record.setMethod(ResourceTaskMethod.UPLOAD);
        record.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        record.setBufferSize(1024);
        record.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);
        // The upload runs asynchronously; its result arrives in notifyMessage.
        ICResourceControl.getInstance().upload(chatRoomVo.getChatId(), record);
    }

    /**
     * 发送视频
     */
    public void sendVideoMessage(String fileName, String filePath, String tempMsgId) {
        // Same flow as the image path, but the original file is uploaded and this method sets no
        // buffer size and shows no progress dialog of its own.
        String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
        if (TextUtils.isEmpty(tempMsgId)) {
            tempMsgId = UUIDBuilder.getInstance().getRandomUUID();
        }
        String fileMd5 = MD5Util.getFileMD5(filePath);
        //向数据库表中插入附件记录
        MessageLocalUtil.getmInstance().addFileAttach(tempAttachId, fileName, filePath, fileMd5);
        //添加上传附件观察者

        ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMsgId);
        /*
         * 资源上传添加
         */
        ResourceTask record = new ResourceTask();
        record.setAdded(new Date());
        record.setMessageId(tempMsgId);
        record.setChatId(chatRoomVo.getChatId());
        record.setTempAttachId(tempAttachId);
        record.setSourceFilePath(filePath);
        record.setMethod(ResourceTaskMethod.UPLOAD);
        record.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        record.setMimeType(IcolleagueProtocol.AttachmmentType.VIDEO);
        ICResourceControl.getInstance().upload(chatRoomVo.getChatId(), record);
    }

    /**
     * 发送文件
     *
     * @param fileName
     * @param filePath
     * @param tempMsgId
     */
    public void sendFileMessage(String fileName, String filePath, String tempMsgId) {
        // Same flow as the image path without compression, using the application attachment type.
        String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
        if (TextUtils.isEmpty(tempMsgId)) {
            tempMsgId = UUIDBuilder.getInstance().getRandomUUID();
        }
        String fileMd5 = MD5Util.getFileMD5(filePath);
        //向数据库表中插入附件记录
        MessageLocalUtil.getmInstance().addFileAttach(tempAttachId, fileName, filePath, fileMd5);
        //添加上传附件观察者
        ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMsgId);
        DialogUtil.getInstance().showProgressDialog(JQShareFromOutActivity.this);
        /*
         * 资源上传添加
         */
        ResourceTask record = new ResourceTask();
        record.setAdded(new Date());
        record.setMessageId(tempMsgId);
        record.setChatId(chatRoomVo.getChatId());
        record.setTempAttachId(tempAttachId);
        record.setSourceFilePath(filePath);
        record.setMethod(ResourceTaskMethod.UPLOAD);
        record.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        record.setBufferSize(1024);
        record.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
        ICResourceControl.getInstance().upload(chatRoomVo.getChatId(), record);
    }


    /**
     * 发送扩展消息
     */
    public void sendExpandMessage(String cont, String tempMsgId) {
        // Sends a rich-text message by queueing an upload task that has an empty source path and
        // carries the body in cont.
        String tempAttachId;
        // Nulling the queue makes notifyMessage treat this as the last item and go on to the
        // remark text.
        filePaths = null;
        tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
        if (TextUtils.isEmpty(tempMsgId)) {
            tempMsgId = UUIDBuilder.getInstance().getRandomUUID();
        }

        //添加上传附件观察者
        ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMsgId);

        ResourceTask record = new ResourceTask();
        record.setAdded(new Date());
        record.setMessageId(tempMsgId);
        record.setChatId(chatRoomVo.getChatId());
        record.setTempAttachId(tempAttachId);
        record.setSourceFilePath("");
        record.setMethod(ResourceTaskMethod.UPLOAD);
        record.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        record.setMimeType(IcolleagueProtocol.AttachmmentType.RICHTEXT);
        record.setCont(cont);
        ICResourceControl.getInstance().upload(chatRoomVo.getChatId(), record);
    }


    /**
     * Handles the result of every upload task queued by the send methods. On success it registers
     * for send-message replies and sends the attachment message, or reprocesses delayed messages
     * on a retry. It then rewrites the temporary attachment ID in the message and attachment
     * tables and continues with the next queued file or, when none are left, the remark. A failure
     * only shows a toast, and the chain stops there.
     */
    @Override
    public void notifyMessage(ResourceMessage msg) {
        DialogUtil.getInstance().cancelProgressDialog();
        uploading = false;
        if (msg.isSuccess()) {
            if (msg.getMethod().equals(ResourceTaskMethod.UPLOAD)) {
                String chatId = msg.getChatId();
                String msgId = msg.getMessageId();
                String attachId = msg.getAttachId();
                String tempAttachId = msg.getTempAttachId();
                // Registering here lets receive react to the server's reply to the message being
                // sent.
                MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);
                if (!msg.isRetry()) {
                    // 发送消息
                    MessageServiceUtil.sendAttachMessage(chatId, msgId, attachId, msg.getContent());
                } else {
                    new DelayMessagesProcessTask(msgId, chatId).execute();
                }
                // 更新数据库本地文件ID
                MessageDBUtil.getInstance().updateAttachMessage(msgId, attachId);
                AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);
                // Example: with two files queued at the start, the first result finds one file
                // left and sends it, and the second result finds none and sends the remark.
                if (filePaths==null || filePaths.size()==0){
                    sendTextMessage(chatId, shareText, null);
                }else {
                    sendShareMessage();
                }
            }
        } else {
            Toast.makeText(this, R.string.base_toast_send_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles results from the search screen (code 38) and the contact selection screen (code 20)
     * started in initData. Nothing happens without data or when the result is not OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String chatId = data.getStringExtra("CHATID");
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 38:
                        int type = data.getIntExtra("CHATTYPE", 0);
                        // Chat type 1 is looked up by creator ID. If no local room exists, a
                        // temporary one is stored and a private chat is requested, and the dialog
                        // opens when receive gets the create-chat reply. Types 3 and 4 are looked
                        // up by chat ID.
                        if (type == 1) {
                            chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(chatId);
                            if (chatRoomVo == null || chatRoomVo.getChatId() == null) {
                                MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
                                //创建临时会话ID
                                String tempChatId = UUIDBuilder.getInstance().getRandomUUID();
                                createLocalTempChatRoom(tempChatId, chatId, "");
                                MessageServiceUtil.createPrivateChat(tempChatId, chatId);
                            } else {
                                showRemarkDialog(chatRoomVo);
                            }
                        } else if (type == 3 || type == 4) {
                            chatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
                            showRemarkDialog(chatRoomVo);
                        }

                        break;
                    case 20:
                        // One contact leads to that contact's private chat, reusing an existing
                        // room when one is found. Several contacts create a discussion chat, which
                        // needs a network connection.
                        List<ContactVo> list = (List<ContactVo>) data.getSerializableExtra("NAME_LIST");
                        if (list.size() == 1) {
                            ContactVo contactVo = list.get(0);
                            // A contact without an ID cannot have a chat, so the flow stops with a
                            // toast.
                            if(TextUtils.isEmpty(contactVo.getContactId())) {
                                DialogUtil.showToast(this, getString(R.string.base_toast_person_not_exist));
                                return;
                            }
                            ChatRoomVo vo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(contactVo.getContactId());
                            if (vo == null || TextUtils.isEmpty(vo.getChatId())) {
                                MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
                                //创建临时会话ID
                                String tempChatId = UUIDBuilder.getInstance().getRandomUUID();
                                createLocalTempChatRoom(tempChatId, contactVo.getContactId(), contactVo.getContactName());
                                MessageServiceUtil.createPrivateChat(tempChatId, contactVo.getContactId());
                            } else {
                                showRemarkDialog(vo);
                            }
                        } else if (list.size() > 1) {
                            List<String> cidList = new ArrayList<String>();
                            if (list != null) {
                                for (ContactVo vo : list) {
                                    cidList.add(vo.getContactId());
                                }
                                if (NetWorkUtil.isNetworkConnected(JQShareFromOutActivity.this)) {
                                    DialogUtil.getInstance().showProgressDialog(JQShareFromOutActivity.this);
                                    MessageSubject.getInstance().addObserver(JQShareFromOutActivity.this, IcolleagueProtocol.MSG.CreateChat_Response);
                                    MessageServiceUtil.createDiscussChat(cidList);
                                } else {
                                    Toast.makeText(JQShareFromOutActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }

            }
        }
    }


    /**
     * Stores a placeholder private room under a generated ID: enabled, visible, not pinned and
     * with no unread notices. The chat then exists locally while the server creates the real one.
     */
    private void createLocalTempChatRoom(String tempChatId, String creatId, String chatName) {
        ChatRoomVo vo = new ChatRoomVo();
        vo.setChatId(tempChatId);
        vo.setChatType(ChatType.PRIVATE);
        vo.setCreaterId(creatId);
        vo.setEnabled(true);
        vo.setLastAction(System.currentTimeMillis());
        vo.setNoticeCount(0);
        vo.setTitle(chatName);
        vo.setTop(0);
        vo.setVisible(true);
        ChatDBUtil.getInstance().addChatRoom(ChatFactory.getInstance().setChatRoomEntity(vo));
    }

    /**
     * Handles replies from the message service. Work is posted to the UI thread because it touches
     * dialogs, the list and the popup.
     */
    @Override
    public void receive(final IcolleagueProtocol.Message message) {
        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (message.getType().getNumber()) {
                        // 发送消息的响应
                        case 4:
                            // While a file attachment is uploading the reply is ignored, since
                            // notifyMessage drives the next step.
                            if (uploading) {
                                break;
                            }
                            // An empty remark means everything has been sent, so the observer is
                            // dropped and the success popup shown. Otherwise the remark goes out
                            // and clears shareText, so its own reply lands in the first branch.
                            if (TextUtils.isEmpty(shareText)){
                                DialogUtil.getInstance().cancelProgressDialog();
                                MessageSubject.getInstance().removeObserver(JQShareFromOutActivity.this, IcolleagueProtocol.MSG.Say_Response);

                                initPopuwindow(getString(R.string.base_toast_share_success));
                            }else {
                                sendTextMessage(chatRoomVo.getChatId(),shareText, null);
                            }
                            break;
                        // 创建会话的响应
                        case 10:
                            IcolleagueProtocol.Response response = message.getResponse();
                            DialogUtil.getInstance().cancelProgressDialog();
                            // On a successful create-chat reply the list is refreshed and the
                            // share dialog opens for the new room; on failure only the progress
                            // dialog closes.
                            if (response.getResultFlag()) {
                                ChatRoomVo vo = ChatFactory.getInstance().buildChatRoomVo(response.getCreateChat().getChat());
                                //刷新会话列表
                                search("");
                                showRemarkDialog(vo);
                            }
                            break;
                        default:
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
        // Closes the shared progress dialog, unregisters the receiver and drops the message
        // observers registered during sending or chat creation.
        DialogUtil.getInstance().cancelProgressDialog();
        if (null != customDialogReceiver) {
            unregisterReceiver(customDialogReceiver);
        }

        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Say_Response);
        super.onDestroy();
        // Views, lists, the popup and state strings are released once the activity is destroyed.
        headerBarTvTitle = null;
        customListView = null;
        mAdapter = null;
        chatRoomList = null;
        filePath = null;
        filePaths = null;
        shareText = null;
        action = null;
        customBuilder = null;
        mPopupWindow = null;
    }

    @Override
    public void onBackPressed() {
        // Back acts only while customBuilder is null; it then closes this screen and calls
        // ConfigUtil exit.
        if (customBuilder == null) {
            super.onBackPressed();
            ConfigUtil.getInst().exit();
        }
    }

    /**
     * Broadcast receiver that holds the activity through a weak reference, so the registration
     * does not keep a destroyed activity in memory.
     */
    public static class CustomDialogReceiver extends BroadcastReceiver {
        private final WeakReference<JQShareFromOutActivity> mActivity;

        public CustomDialogReceiver(JQShareFromOutActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // Broadcasts are ignored once the activity has been collected.
                if (mActivity.get() == null) {
                    return;
                }
                // Only the password change and session timeout types are passed to the message
                // controller, together with the activity; other logout types are ignored.
                if (TextUtils.equals(intent.getAction(), Constants.getSessionTimeOutReceiverAction(context))) {
                    LogoutType type = (LogoutType) intent.getSerializableExtra("type");
                    if (type != null && (LogoutType.PWD_CHANGE.equals(type) || LogoutType.SESSION_TIMEOUNT.equals(type))) {
                        if (ICContext.getInstance().getMessageController() != null) {
                            ICContext.getInstance().getMessageController().sessionTimeOut(mActivity.get(), type);
                        }
                    }
                } else if (TextUtils.equals(intent.getAction(), Constants.getUpdateChatlistReceiverAction(context))) {
                    // A chat list update reloads the rooms from the database.
                    mActivity.get().search("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
