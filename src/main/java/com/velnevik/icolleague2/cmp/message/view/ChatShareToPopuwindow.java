/*
 * Builds a centered popup that confirms sharing a file into one chat. It shows the chat's avatar
 * and title, the file name and a message box, and for group chats a member grid that an arrow
 * swaps in place of the message area. The constructor loads the chat record by id and builds every
 * view, so after construction show() only displays the window. Confirming hands the typed text to
 * the EditCallback, if set, then dismisses. Any dismissal also hides the soft keyboard.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.adapter.ChatMemberAdapter;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatShareToPopuwindow {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private ChatRoomUiVo chatRoomUiVo;
    private ImageView mChatRoomIv;
    private TextView mChatRoomNameTv;
    private EditText mEditTextEt;
    private TextView mRightBtn;
    private String mHint;
    private String mRightBtnStr;
    private String fileName;
    /**
     * Read only when the confirm button is clicked, so it may be set at any time after
     * construction.
     */
    private EditCallback mEditCallback;
    private String chatId;
    private TextView mFileName;
    private ImageView mNextIv;
    private GridView mChatMemberGv;
    private DisplayImageOptions options;

    public void setEditCallback(EditCallback mEditCallback) {
        this.mEditCallback = mEditCallback;
    }

    public interface EditCallback {
        void setEditText(String message);
    }

    public ChatShareToPopuwindow(Context context, String chatId, String fileName) {
        this.mContext = context;
        this.chatId = chatId;
        // May be null for an unknown id; initPopuwindow then leaves the avatar and title as the
        // layout defines them.
        this.chatRoomUiVo = ChatDBUtil.getInstance().queryChatRoomUiVoById(chatId);
        this.fileName = fileName;
        // One default header image covers loading, an empty URL and a failed load, so an
        // unresolved chat type still shows a picture.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img).showImageForEmptyUri(R.drawable.base_default_header_img).showImageOnFail(R.drawable.base_default_header_img)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Runs last because it reads the context, chat record, file name and image options
        // assigned above.
        initPopuwindow();
    }


    public void initPopuwindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.chat_share_to_popuwindow, null);
        mChatRoomIv = (ImageView) contentView.findViewById(R.id.chat_room_iv);
        mNextIv = (ImageView) contentView.findViewById(R.id.next_iv);
        mChatRoomNameTv = (TextView) contentView.findViewById(R.id.chat_room_name_tv);
        mFileName = ((TextView) contentView.findViewById(R.id.chat_share_des_tv));
        mChatMemberGv = (GridView) contentView.findViewById(R.id.chat_member_gv);
        mEditTextEt = ((EditText) contentView.findViewById(R.id.chat_share_des_et));
        mRightBtn = ((TextView) contentView.findViewById(R.id.dialogRightBtn));
        //设置文件名
        if (!TextUtils.isEmpty(fileName)) {
            // The label text is prefixed directly, e.g. the tag string followed by "report.pdf".
            mFileName.setText(mContext.getString(R.string.message_label_chat_share_tag) + fileName);
        }
        //设置群聊头像和名称
        if (chatRoomUiVo != null) {
            // Stays empty for chat types none of the branches match, which makes the loader show
            // the default header.
            String url = "";
            // Private and subscribe chats key the avatar on the creator id; colleague and discuss
            // chats key it on the chat id.
            if (chatRoomUiVo.getChatType().equals(ChatType.PRIVATE)) {
                url = ConfigUtil.getInst().getDownloadContactHeadUrl(chatRoomUiVo.getCreaterId());
            } else if (chatRoomUiVo.getChatType().equals(ChatType.COLLEAGUE) || chatRoomUiVo.getChatType().equals(ChatType.DISCUSS)) {
                url = ConfigUtil.getInst().getDownloadChatHeadUrl(chatRoomUiVo.getChatId());
            } else if (chatRoomUiVo.getChatType().equals(ChatType.SUBSCRIBE)) {
                url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(chatRoomUiVo.getCreaterId());
            }
            ImageLoader.getInstance().displayImage(url, mChatRoomIv, options);
            // Only colleague and discuss chats get the member grid and the toggle arrow.
            if (chatRoomUiVo.getChatType().equals(ChatType.COLLEAGUE) || chatRoomUiVo.getChatType().equals(ChatType.DISCUSS)) {
                ArrayList<ChatMemberEntity> list = ChatMemberDBUtil.getInstance().queryChatMemberList(chatRoomUiVo.getChatId());
                if (list != null && list.size()>0){
                    // The format string takes the title and the member count, e.g. title "Team"
                    // and 5 members.
                    String title = String.format(mContext.getString(R.string.message_label_count_tag),chatRoomUiVo.getTitle(),list.size());
                    mChatRoomNameTv.setText(title);
                    // Above 12 members the grid height is fixed at 188dp, converted to pixels for
                    // the screen density; 12 or fewer keep the layout height. The cast requires
                    // the grid's parent to be a LinearLayout.
                    if (list.size() > 12){
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChatMemberGv.getLayoutParams();
                        params.height = DisplayUtil.dip2px(mContext,188);
                        mChatMemberGv.setLayoutParams(params);
                    }
                }else{
                    mChatRoomNameTv.setText(chatRoomUiVo.getTitle());
                }
                mNextIv.setVisibility(View.VISIBLE);
                ChatMemberAdapter adapter = new ChatMemberAdapter(mContext);
                // The adapter receives the list even when it is null or empty.
                adapter.setData(list);
                mChatMemberGv.setAdapter(adapter);
            }else{
                // Hiding the arrow means non-group chats can never reach the member grid.
                mNextIv.setVisibility(View.GONE);
                mChatRoomNameTv.setText(chatRoomUiVo.getTitle());
            }
        }
        mNextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message box's visibility is the toggle state: while it shows, the grid
                // replaces it and the arrow points up; otherwise the message area returns with a
                // down arrow.
                if (mEditTextEt.getVisibility() == View.VISIBLE){
                    mChatMemberGv.setVisibility(View.VISIBLE);
                    mFileName.setVisibility(View.GONE);
                    mEditTextEt.setVisibility(View.GONE);
                    mNextIv.setBackgroundResource(R.drawable.base_arrow_up_icon);
                }else{
                    mChatMemberGv.setVisibility(View.GONE);
                    mFileName.setVisibility(View.VISIBLE);
                    mEditTextEt.setVisibility(View.VISIBLE);
                    mNextIv.setBackgroundResource(R.drawable.base_arrow_down_icon);
                }

            }
        });

        contentView.findViewById(R.id.dialogLeftBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.bgTagView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Hint and button text override the layout only when non-empty at build time.
        if (!TextUtils.isEmpty(mHint)) {
            mEditTextEt.setHint(mHint);
        }
        if (!TextUtils.isEmpty(mRightBtnStr)) {
            mRightBtn.setText(mRightBtnStr);
        }
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditCallback != null) {
                    // The text is passed even when empty; dismissal follows whether or not a
                    // callback exists.
                    mEditCallback.setEditText(mEditTextEt.getText().toString());
                }
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 gives a fully transparent window background, so only the inflated layout is
        // visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
        mPopupWindow.setOutsideTouchable(true);
        // Focusable lets the message box receive keyboard input inside the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every dismissal path, including outside touches, so the keyboard never
                // stays open.
                SoftInputUtil.hideSoftInputMode(mContext, mEditTextEt);
            }
        });
    }


    public void show() {
        // Centered on the activity's decor view with zero offsets; the context must be an Activity
        // for this cast.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
