/*
 * Dialog that previews content before it is shared to a chat room. It shows an image, a file card
 * or plain text, the room avatar and title, and an input box. The constructor only stores its
 * arguments; onCreate builds the views and sizes the window. The right button sends the typed text
 * to the optional EditCallback and dismisses; the left button only dismisses.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.ui.util.JQImageLoaderUtil;
import com.velnevik.base.ui.util.JQResUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.cmp.message.activity.BusinessNoDetailActivity;
import com.velnevik.icolleague2.cmp.message.activity.GroupMemberActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.sdktools.util.JQFileUtil;

/**
 * Describe:自定义的Dialog
 */

public class ChatShareToDialog extends Dialog {

    private Context mContext;
    private TextView mFileName;
    private TextView mChatRoomNameTv;
    private RoundedImageView mChatRoomIv;
    private ImageView imageView;
    private ImageView fileIconIv;
    private TextView mFileSize;
    private TextView mDesTv;
    private EditText mEditTextEt;
    private TextView mRightBtn;


    private ChatRoomVo chatRoomVo;
    /**
     * Holds a file path when isFile is true and the text to preview otherwise.
     */
    private String fileName;
    private String fileSize;
    /**
     * Chooses the preview: an image or file card when true, the text box when false.
     */
    private boolean isFile;
    private String mHint;
    private String mRightBtnStr;
    /**
     * Optional; when unset, the right button only dismisses.
     */
    private EditCallback mEditCallback;

    /**
     * The callback is read at tap time, so it can be set before or after the dialog is shown.
     */
    public void setEditCallback(EditCallback mEditCallback) {
        this.mEditCallback = mEditCallback;
    }

    /**
     * The theme style is applied through super. All other arguments are only stored, and nothing
     * is built until onCreate.
     */
    public ChatShareToDialog(Context context, ChatRoomVo chatroomVo, String fileName, String fileSize, boolean isFile) {
        super(context, R.style.jqCustomDialog);
        this.mContext = context;
        this.chatRoomVo = chatroomVo;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.isFile = isFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen width is read here and used at the end to size the dialog window.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Inflated with a null root, so the layout's root size attributes are ignored; the width
        // is set on the window below instead.
        View mainView = LayoutInflater.from(mContext).inflate(R.layout.chat_share_to_dialog, null);
        mChatRoomIv = mainView.findViewById(R.id.chat_room_iv);
        mChatRoomNameTv = mainView.findViewById(R.id.chat_room_name_tv);
        imageView = mainView.findViewById(R.id.chat_share_iv);//预览图片
        fileIconIv = mainView.findViewById(R.id.chat_file_iv);//文件类型图标
        mFileName = mainView.findViewById(R.id.file_name_tv);//文件名
        mFileSize = mainView.findViewById(R.id.file_size_tv);//文件大小
        mDesTv = mainView.findViewById(R.id.chat_share_des_tv);//文字框
        mEditTextEt = mainView.findViewById(R.id.chat_share_des_et);//发送框
        mRightBtn = mainView.findViewById(R.id.dialogRightBtn);
        if (isFile) {
            // Image files show the picture loaded from fileName. Other files show the file card
            // with a type icon, the name returned by JQFileUtil.getFileName, and fileSize exactly
            // as passed.
            if (JQResUtil.isImage(fileName)) {
                imageView.setVisibility(View.VISIBLE);
                JQImageLoaderUtil.loadImage(mContext, imageView, fileName);
            } else {
                mainView.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
                fileIconIv.setImageResource(ICBaseDataUtil.getFileImageRes(fileName));
                mFileName.setText(JQFileUtil.getFileName(fileName));
                mFileSize.setText(fileSize);
            }
        } else {
            mDesTv.setText(fileName);
            mDesTv.setVisibility(View.VISIBLE);
        }//设置预览区

        // Avatar and title are filled only when a room was given.
        if (null != chatRoomVo) {
            String chatRoomIconUrl = "";
            // The avatar URL depends on chat type: a private chat uses the creator's contact head,
            // colleague, department and discussion chats use the chat head by chatId, and
            // subscribe chats use the public-number head by creator id. Any other type leaves
            // chatRoomIconUrl at its initial value.
            if (chatRoomVo.getChatType().getVlaue() == ChatType.PRIVATE.getVlaue()) {
                chatRoomIconUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(chatRoomVo.getCreaterId());
            } else if (chatRoomVo.getChatType().getVlaue() == ChatType.COLLEAGUE.getVlaue()
                    || chatRoomVo.getChatType().getVlaue() == ChatType.DEPART.getVlaue()
                    || chatRoomVo.getChatType().getVlaue() == ChatType.DISCUSS.getVlaue()) {
                chatRoomIconUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(chatRoomVo.getChatId());
            } else if (chatRoomVo.getChatType().getVlaue() == ChatType.SUBSCRIBE.getVlaue()) {// 自媒体聊天室
                chatRoomIconUrl = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(chatRoomVo.getCreaterId());
            }
            JQImageLoaderUtil.loadImage(mContext, mChatRoomIv, chatRoomIconUrl);
            mChatRoomNameTv.setText(chatRoomVo.getTitle());
        }
        //设置聊天会话名称信息
        mainView.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // A private chat opens contact details for the creator. A subscribe chat opens
                // BusinessNoDetailActivity, or shows a toast and returns when the creator id is
                // empty. Every other type, for example DEPART, opens GroupMemberActivity with
                // chatId and the numeric chatType.
                if (chatRoomVo.getChatType() == ChatType.PRIVATE) {
                    intent = new Intent();
                    intent.setAction(mContext.getPackageName()+".action.CONTACTS_DETAIL_ACTION");
                    intent.putExtra("userid", chatRoomVo.getCreaterId());
                } else if (chatRoomVo.getChatType() == ChatType.SUBSCRIBE) {
                    if (!TextUtils.isEmpty(chatRoomVo.getCreaterId())) {
                        intent = new Intent(mContext, BusinessNoDetailActivity.class);
                        intent.putExtra("id", chatRoomVo.getCreaterId());
                        intent.putExtra("fromChat", true);
                    } else {
                        Toast.makeText(mContext, R.string.base_toast_data_exception, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    intent = new Intent(mContext, GroupMemberActivity.class);
                    intent.putExtra("chatId", chatRoomVo.getChatId());
                    intent.putExtra("chatType", chatRoomVo.getChatType().getVlaue());
                }
                // Every intent that reaches this line gets unedit=true.
                intent.putExtra("unedit", true);
                mContext.startActivity(intent);
            }
        });
        mainView.findViewById(R.id.dialogLeftBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });//取消
        // Hint and button text are applied only here, once; empty values keep the layout's
        // defaults.
        if(!TextUtils.isEmpty(mHint)){
            mEditTextEt.setHint(mHint);
        }//设置文本框
        if(!TextUtils.isEmpty(mRightBtnStr)){
            mRightBtn.setText(mRightBtnStr);
        }//设置按钮
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at the moment of the tap and passed as a plain String before
                // the dialog closes.
                if (mEditCallback != null) {
                    mEditCallback.setEditText(mEditTextEt.getText().toString());
                }
                dismiss();
            }
        });

        // Window attributes are set after setContentView so the content is in place when the size
        // is applied.
        setContentView(mainView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawableResource(R.drawable.shape_white_cornner);
        // Width is the screen width minus what DisplayUtil.dip2px returns for 60. For example, a
        // 1080-pixel screen with a returned 180 gives a 900-pixel dialog.
        lp.width = screenWidth - DisplayUtil.dip2px(mContext, 60);

        dialogWindow.setAttributes(lp);

    }

    /**
     * Receives the input box text once, when the right button is tapped.
     */
    public interface EditCallback {
        void setEditText(String text);
    }
}
