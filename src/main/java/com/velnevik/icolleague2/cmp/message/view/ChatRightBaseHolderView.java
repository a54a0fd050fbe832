/*
 * Draws one outgoing chat message row and handles the actions on it. The constructor finds the
 * child views. setmMessageUiVo gives the holder a message, its room and the previous message's
 * time, and refresh() then draws the avatar, the date header, the sending, failed or sent state
 * and the read receipts. When a send runs out of time, the holder posts a Handler message with
 * what -1; its obj is the row view, and the error icon in that row is tagged with the message id.
 * showChildQuickActionBar builds a long-press menu that depends on the content type and carries
 * out the chosen action. Collecting goes through collected(), which sends an AddCollectionRequest
 * with this holder as the callback, so success and fail end that flow.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.ClipboardManagerUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.MessageStatusDetailActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.BaseEditPopuwindow;
import com.velnevik.icolleague2.view.BaseWarnPopuwindow;
import com.velnevik.icolleague2.view.QuickAction;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements NetWorkCallback so the collection request sent from collected() reports back to
 * success() or fail() on this same holder instance.
 */
public class ChatRightBaseHolderView implements NetWorkCallback {
    protected static final int UPLOADLISTS = 200;
    /**
     * The row view passed to the constructor. It is also sent as the obj of timeout Handler
     * messages, so the receiver can reach the error icon whose tag holds the message id.
     */
    protected View rootView;
    protected Context mContext;
    protected RoundedImageView head;
    protected ImageView mMessageStateIv;
    protected ImageView mMessageStateIv2;
    protected TextView date;
    protected TextView name;
    protected TextView mMessageStateTv;
    protected TextView mMessageStateTv2;
    protected LinearLayout mMessageStateLayout;
    protected LinearLayout mLeftStateLayout;
    protected LinearLayout mRightStateLayout;
    protected LinearLayout contentLayout;
    protected CheckBox selectCb;
    /**
     * 显示正在发送的进度条
     */
    protected ProgressBar progressBar;
    /**
     * 显示发送失败的图标
     */
    protected ImageView errIconIv;
    /**
     * Avatar display options, built once per holder: a default header image while loading, with
     * memory and disk caching enabled.
     */
    protected DisplayImageOptions options;
    /**
     * The message bound by setmMessageUiVo. Every click listener reads this field when the click
     * happens, not when it is bound, so a holder that is rebound acts on the newer message.
     */
    protected MessageUiVo mMessageUiVo;
    protected ChatRoomVo mChatRoomVo;
    /**
     * If this is null, the resend button in showResendDialog only dismisses the dialog and leaves
     * the row unchanged.
     */
    protected ResendListener mResendListener;
    protected ChatAdapterOperate mChatAdapterOperate;
    /**
     * Receives the what -1 timeout notices. When null, no notice is posted and a sending row keeps
     * its progress bar until refresh runs again.
     */
    protected Handler mHandler;

    /**
     * Stores the adapter callback and the timeout Handler together, so a holder is given both in
     * one call.
     */
    public void setmChatAdapterOperate(ChatAdapterOperate mChatAdapterOperate, Handler hander) {
        this.mChatAdapterOperate = mChatAdapterOperate;
        this.mHandler = hander;
    }

    public void setResendListener(ResendListener mResendListener) {
        this.mResendListener = mResendListener;
    }

    /**
     * The send time of the message shown above this one, in the same milliseconds as
     * getSendTime(). It only decides whether the date header is shown.
     */
    protected long mPreMessageTime;

    /**
     * The given layout must contain the ids looked up here, because refresh() uses most of these
     * views without a null check; only mMessageStateTv is tested before use.
     */
    public ChatRightBaseHolderView(Context mContext, View view) {

        this.mContext = mContext;
        this.rootView = view;
        head = (RoundedImageView) view.findViewById(R.id.icon);
        mMessageStateIv = (ImageView) view.findViewById(R.id.message_status_iv);
        mMessageStateIv2 = (ImageView) view.findViewById(R.id.message_status_iv2);
        date = (TextView) view.findViewById(R.id.datetime);
        name = (TextView) view.findViewById(R.id.name);
        mMessageStateTv = (TextView) view.findViewById(R.id.message_state);
        mMessageStateTv2 = (TextView) view.findViewById(R.id.message_state2);
        selectCb = (CheckBox) view.findViewById(R.id.cb_select);
        progressBar = (ProgressBar) view.findViewById(R.id.sendtextprogressbar);
        errIconIv = (ImageView) view.findViewById(R.id.erricon);
        mMessageStateLayout = (LinearLayout) view.findViewById(R.id.message_status_layout);
        mLeftStateLayout = (LinearLayout) view.findViewById(R.id.leftLayout);
        mRightStateLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true).build();
    }


    /**
     * Only stores the values; nothing is redrawn until refresh() is called, so callers bind first
     * and refresh second.
     */
    public void setmMessageUiVo(MessageUiVo messageUiVo, ChatRoomVo chatRoomVo,long preMessageTime) {
        this.mMessageUiVo = messageUiVo;
        this.mPreMessageTime = preMessageTime;
        this.mChatRoomVo = chatRoomVo;

    }

    /**
     * Redraws the whole row from the bound message. The avatar is always loaded for the cached
     * user id, not for the message's sender id.
     */
    public void refresh() {
        name.setVisibility(View.GONE);
        String url = ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId());
        ImageLoader.getInstance().displayImage(url, head, options);

        if (mMessageUiVo != null) {
            //未发送成功 //发送时长超过30秒则没发送成功
            date.setText(TimeUtil.getChatTime(mMessageUiVo.getSendTime()));
            // The date header appears only when the gap is strictly over 5 minutes (300000 ms).
            // Example: previous message at 10:00:00 and this one at 10:04:59 gives 299000 ms, so
            // the header is hidden; at 10:05:01 the gap is 301000 ms, so it is shown. A gap of
            // exactly 5 minutes stays hidden.
            boolean isShowDate = (mMessageUiVo.getSendTime() - mPreMessageTime) > 5 * 60 * 1000 ? true : false;
            if (isShowDate) {
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.GONE);
            }

            // Three display branches follow: SENDING (spinner or timed out), SEND_FAIL (error
            // icon), and any other value, which is treated as sent.
            SendStatus status = mMessageUiVo.getSendStatus();

            if (SendStatus.SENDING.equals(status)) {
                // The time left in a 30 second send window, measured from the message's own send
                // time. Example: sent 12 s ago gives 18000, so the spinner shows and the timer
                // fires in 18 s. Sent 31 s ago gives -1000, which counts as timed out.
                long time = 30000 - (System.currentTimeMillis() - mMessageUiVo.getSendTime());
                boolean isTimeOut = time <= 0 ? true : false;
                // A timed-out message is drawn like a failed one, with the error icon, even though
                // its status is still SENDING.
                if (isTimeOut) {//大于30秒
                    mMessageStateLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    errIconIv.setVisibility(View.VISIBLE);
                    // Tapping the error icon marks the message as SENDING and hides the keyboard
                    // before the resend dialog is offered.
                    errIconIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMessageUiVo.setSendStatus(SendStatus.SENDING);
                            SoftInputUtil.hideSoftInputMode(mContext, name);
                            showResendDialog(mMessageUiVo);
                        }
                    });

                    // Tells the Handler at once that this message has timed out. The error icon is
                    // tagged with the message id first, so the receiver can tell which message the
                    // row view belongs to.
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = -1;
                        rootView.findViewById(R.id.erricon).setTag(mMessageUiVo.getMessageId());
                        msg.obj = rootView;
                        mHandler.sendMessage(msg);

                    }

                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    errIconIv.setVisibility(View.GONE);
                    mMessageStateLayout.setVisibility(View.GONE);
                    // Still inside the window: the spinner shows, and a timeout notice is
                    // scheduled for when the remaining time runs out.
                    listentTimer(time);

                }

            } else if (SendStatus.SEND_FAIL.equals(status)) {
                mMessageStateLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errIconIv.setVisibility(View.VISIBLE);
                errIconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessageUiVo.setSendStatus(SendStatus.SENDING);
                        SoftInputUtil.hideSoftInputMode(mContext, name);
                        showResendDialog(mMessageUiVo);
                    }
                });

            } else {
                // Any status other than SENDING or SEND_FAIL, including null, is written back to
                // the model as SEND_SUCCESS.
                mMessageUiVo.setSendStatus(SendStatus.SEND_SUCCESS);
                progressBar.setVisibility(View.GONE);
                errIconIv.setVisibility(View.GONE);
                mMessageStateLayout.setVisibility(View.GONE);
                // Read receipts appear only when the state text view exists, the room and its chat
                // type are known, the room is not a subscription, and the message status is not
                // IGNORE. Otherwise the state layout stays hidden.
                if (mMessageStateTv != null && mChatRoomVo != null && mChatRoomVo.getChatType() != null && mChatRoomVo.getChatType().getVlaue() != ChatType.SUBSCRIBE.getVlaue() && mMessageUiVo.getMessageStatus() != MessageStatus.IGNORE.getValue()) {//发送成功
                    mMessageStateLayout.setVisibility(View.VISIBLE);
                    mMessageStateIv2.setVisibility(View.GONE);
                    mMessageStateTv2.setVisibility(View.GONE);
                    // Each label gets a trailing space. The span over characters 0 to 2 below
                    // relies on every text being at least two characters long.
                    String readtvstr = mContext.getString(R.string.message_label_message_state_read) + " ";
                    String unreadtvstr = mContext.getString(R.string.message_label_message_state_unread) + " ";

                    // Private chat: one indicator only, since the second icon and text were hidden
                    // above. A positive notice count means the other party has not read the
                    // message yet.
                    if (mChatRoomVo.getChatType().getVlaue() == ChatType.PRIVATE.getVlaue()) {
                        String unReadContent;
                        String readContent;
                        // Only mMessageStateTv is visible in this branch, so unReadContent decides
                        // what shows: the unread label while the notice count is above zero, the
                        // read label otherwise. The icon follows the same rule.
                        if (mMessageUiVo.getNoticeCount() > 0) {
                            unReadContent = unreadtvstr;
                            readContent = readtvstr;
                            mMessageStateIv.setImageResource(R.drawable.chat_room_icon_unread);
                        } else {
                            readContent = readtvstr;
                            unReadContent = readtvstr;
                            mMessageStateIv.setImageResource(R.drawable.chat_room_icon_read);
                        }

                        SpannableString readss = new SpannableString(unReadContent);
                        SpannableString unreadss = new SpannableString(readContent);
                        // Greys the first two characters of each label text.
                        readss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.dialog_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        unreadss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.dialog_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mMessageStateTv.setText(readss);
                        mMessageStateTv2.setText(unreadss);
                        // The left indicator opens the status detail screen. Its type extra is
                        // chosen when the tap happens, from the notice count at that moment.
                        mLeftStateLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ICActionLogUtil.getInstance().addActionLogBykey("chatPageActiong", "messageReadStateAction");
                                Intent intent = new Intent(mContext, MessageStatusDetailActivity.class);
                                intent.putExtra("msgId", mMessageUiVo.getMessageId());
                                intent.putExtra("type", mMessageUiVo.getNoticeCount() > 0 ? "unread" : "read");
                                mContext.startActivity(intent);
                            }
                        });
                    } else {
                        // Group chats show counts: unread is the notice count, and read is the
                        // total minus that, clamped to zero. Example: total 10 and notice 3 gives
                        // unread 3 and read 7; total 2 and notice 5 gives read 0.
                        String recall = mContext.getString(R.string.message_label_message_state_unread) + " " + mMessageUiVo.getNoticeCount();
                        int read = mMessageUiVo.getTotalCount() - mMessageUiVo.getNoticeCount();
                        String temp = mContext.getString(R.string.message_label_message_state_read) + " " + (read < 0 ? 0 : read);

                        // mMessageStateTv carries the unread count next to the unread icon; the
                        // second icon and text carry the read count.
                        mMessageStateIv.setImageResource(R.drawable.chat_room_icon_unread);
                        SpannableString readss = new SpannableString(recall);
                        SpannableString unreadss = new SpannableString(temp);
                        readss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.dialog_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        unreadss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.dialog_gray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mMessageStateTv.setText(readss);
                        mMessageStateTv2.setText(unreadss);
                        // Both indicators are shown in group chats, unlike the private branch,
                        // which hides the second pair.
                        mMessageStateIv2.setVisibility(View.VISIBLE);
                        mMessageStateTv2.setVisibility(View.VISIBLE);

                        // In group chats the left indicator always opens the unread list.
                        mLeftStateLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ICActionLogUtil.getInstance().addActionLogBykey("chatPageActiong", "messageReadStateAction");
                                Intent intent = new Intent(mContext, MessageStatusDetailActivity.class);
                                intent.putExtra("msgId", mMessageUiVo.getMessageId());
                                intent.putExtra("type", "unread");
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }
            }

            // The right indicator opens the read list. It is wired for every status, even when the
            // state layout is hidden.
            mRightStateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ICActionLogUtil.getInstance().addActionLogBykey("chatPageActiong", "messageReadStateAction");
                    Intent intent = new Intent(mContext, MessageStatusDetailActivity.class);
                    intent.putExtra("msgId", mMessageUiVo.getMessageId());
                    intent.putExtra("type", "read");
                    mContext.startActivity(intent);
                }
            });

            // Tapping the avatar opens contact details only for these chat types, using the
            // message's sender id.
            ChatType type = mMessageUiVo.getChatType();
            if (ChatType.COLLEAGUE.equals(type) || ChatType.DISCUSS.equals(type) || ChatType.DEPART.equals(type) || ChatType.PRIVATE.equals(type)) {
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen is reached through an implicit action built from the
                        // package name. Any exception, such as no activity handling the action, is
                        // printed and the tap does nothing.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(mContext.getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                            intent.putExtra("userid", mMessageUiVo.getSenderId());
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * Shows a resend sheet at the bottom of the screen with cancel and resend buttons.
     */
    private void showResendDialog(final MessageUiVo messageChatVo) {
        final Dialog dlg = new Dialog(mContext, R.style.MMTheme_DataSheet);
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.chat_message_resend_dialog, null);
        // A very large minimum width makes the layout stretch to the full width the dialog window
        // allows.
        layout.setMinimumWidth(10000);

        Button btnCancle = (Button) layout.findViewById(R.id.dialog_btn_cancel);
        Button btnResend = (Button) layout.findViewById(R.id.dialog_btn_resend);
        btnResend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the resend is started.
                dlg.dismiss();
                if (mResendListener != null) {
                    // Both the bound message and the argument are set to SENDING before the
                    // listener runs. refresh() then redraws the row: whether it shows a spinner or
                    // the error icon again depends on the send time left on the message, since the
                    // 30 second window is measured from it.
                    mMessageUiVo.setSendStatus(SendStatus.SENDING);
                    messageChatVo.setSendStatus(SendStatus.SENDING);
                    mResendListener.onResend(messageChatVo);
                    refresh();
                }
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Places the dialog at the bottom of the window. onWindowAttributesChanged applies the
        // edited attributes before the content is set and the dialog is shown.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // Tapping outside the sheet closes it, just like the cancel button.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Posts the same what -1 timeout notice as refresh(), delayed by the time left in the 30
     * second window. The receiver reads the message id from the error icon's tag.
     */
    private void listentTimer(long time) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = -1;
            rootView.findViewById(R.id.erricon).setTag(mMessageUiVo.getMessageId());
            msg.obj = rootView;
            mHandler.sendMessageDelayed(msg, time);
        }
    }


    /**
     * 语音长度设置
     *
     * @param data
     * @param time
     * @param voice
     */
    public void setTimeView(String data, TextView time, LinearLayout voice) {
        // Null or empty data returns at once and leaves both views as they were.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        // Strips double quotes so a quoted value such as "12" with quote marks still parses as a
        // number of seconds.
        String temp = data.replaceAll("\"", "");
        if (temp != null && !"".equals(temp)) {
            int ttime = 0;
            try {
                // If the value cannot be parsed, ttime stays 0 and the text is left unchanged, but
                // the bubble width is still set, to its minimum.
                ttime = Integer.valueOf(temp);
                time.setText(ttime + "\"");
            } catch (NumberFormatException e) {

            }

            DisplayMetrics metrics = new DisplayMetrics();
            float h = mContext.getResources().getDisplayMetrics().density;
            // Bubble width in dp is 2 × seconds + 66, capped at 186. Example: 10 s gives 86 dp,
            // and 60 s or longer gives 186 dp (70 s would be 206 and is capped). At density 2, 86
            // dp becomes 172 px.
            int dd = ttime * 2 + 66;
            dd = dd < 186 ? dd : 186;
            float dpi = dd;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    (int) (dpi * h),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            voice.setLayoutParams(param);
        }

    }

    /**
     * Builds and shows the long-press menu for this message. The message is read again from the
     * database by id, so the attachment id comes from the stored row; if the row is not found, no
     * menu appears.
     */
    public void showChildQuickActionBar(final View anchorView, String type) {
        final QuickAction quickAction = new QuickAction(mContext, 0);
        final String roleType = type;
        final String finalType = type;

        MessageUiVo messageChatVo = MessageDBUtil.getInstance().queryMessageUiById(mMessageUiVo.getMessageId());
        if (messageChatVo != null) {
            final String attachId = messageChatVo.getAttachId();
            final MessageUiVo finalMessageChatVo = messageChatVo;

            // Maps the content type string to an index. An unknown type stays -1, so no items are
            // added, but the empty popup is still shown.
            int roleTypeint = -1;
            switch (roleType) {
                case "text":
                    roleTypeint = 0;
                    break;
                case "audio":
                    roleTypeint = 1;
                    break;
                case "image":
                    roleTypeint = 2;
                    break;
                case "video":
                    roleTypeint = 3;
                    break;
                case "application":
                    roleTypeint = 4;
                    break;
                case "expand":
                    roleTypeint = 5;
                    break;
                case "card":
                    roleTypeint = 6;
                    break;
                case "xiaoyu":
                    roleTypeint = 7;
                    break;
                case "appstore":
                    roleTypeint = 8;
                    break;
                case "location":
                    roleTypeint = 9;
                    break;
                default:
                    break;
            }

            switch (roleTypeint) {
                case 0://text
                    quickAction.addActionItem(new ActionItem("copy", mContext.getString(R.string.base_menu_bottom_copy)));
                    quickAction.addActionItem(new ActionItem("delete", mContext.getString(R.string.base_menu_bottom_delete)));
                    // mContext is cast to Activity before the instanceof check, so it must be an
                    // Activity here. Forward, collect and retract are offered only for sent
                    // messages inside ChatActivity. Collect is left out when the manifest
                    // meta-data HIDE_COLLECT_OPERATE is true.
                    if ((Activity) mContext instanceof ChatActivity && mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
                        quickAction.addActionItem(new ActionItem("forward", mContext.getString(R.string.base_menu_bottom_forword)));
                        boolean isHideCollect = AppManagerUtil.getBooleanMetaDataByKey(mContext, "HIDE_COLLECT_OPERATE");
                        if (!isHideCollect) {
                            quickAction.addActionItem(new ActionItem("collect", mContext.getString(R.string.base_menu_bottom_collect)));
                        }
                        quickAction.addActionItem(new ActionItem("retract", mContext.getString(R.string.base_menu_bottom_rescind)));
                    }
                    break;
                case 1://audio
                    // An audio message with no attachment id returns before show(), so no menu
                    // appears at all.
                    if (TextUtils.isEmpty(attachId)) {
                        return;
                    }
                    quickAction.addActionItem(new ActionItem("delete", mContext.getString(R.string.base_menu_bottom_delete)));
                    if ((Activity) mContext instanceof ChatActivity && mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
                        quickAction.addActionItem(new ActionItem("forward", mContext.getString(R.string.base_menu_bottom_forword)));
                        boolean isHideCollect = AppManagerUtil.getBooleanMetaDataByKey(mContext, "HIDE_COLLECT_OPERATE");
                        if (!isHideCollect) {
                            quickAction.addActionItem(new ActionItem("collect", mContext.getString(R.string.base_menu_bottom_collect)));
                        }
                        quickAction.addActionItem(new ActionItem("retract", mContext.getString(R.string.base_menu_bottom_rescind)));
                    }
                    break;
                case 2://image
                case 3: // video
                case 4:// file
                case 5: // expand
                    // Image, video, file and expand messages share one menu: no copy, and the same
                    // delete, forward, collect and retract rules as audio.
                    if (TextUtils.isEmpty(attachId)) {
                        return;
                    }
                    quickAction.addActionItem(new ActionItem("delete", mContext.getString(R.string.base_menu_bottom_delete)));
                    if ((Activity) mContext instanceof ChatActivity && mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
                        quickAction.addActionItem(new ActionItem("forward", mContext.getString(R.string.base_menu_bottom_forword)));
                        boolean isHideCollect = AppManagerUtil.getBooleanMetaDataByKey(mContext, "HIDE_COLLECT_OPERATE");
                        if (!isHideCollect) {
                            quickAction.addActionItem(new ActionItem("collect", mContext.getString(R.string.base_menu_bottom_collect)));
                        }
                        quickAction.addActionItem(new ActionItem("retract", mContext.getString(R.string.base_menu_bottom_rescind)));
                    }
                    break;
                case 6://card
                case 7://xiaoyu
                case 8://appstore
                case 9://location
                    // Card, xiaoyu, app store and location messages never get collect, only
                    // delete, and forward and retract when sent.
                    if (TextUtils.isEmpty(attachId)) {
                        return;
                    }
                    quickAction.addActionItem(new ActionItem("delete", mContext.getString(R.string.base_menu_bottom_delete)));
                    if ((Activity) mContext instanceof ChatActivity && mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
                        quickAction.addActionItem(new ActionItem("forward", mContext.getString(R.string.base_menu_bottom_forword)));
                        quickAction.addActionItem(new ActionItem("retract", mContext.getString(R.string.base_menu_bottom_rescind)));
                    }
                    break;
            }

            quickAction.setOnActionItemClickListener(new com.velnevik.icolleague2.view.QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(com.velnevik.icolleague2.view.QuickAction source, int pos, String actionId) {
                    // Hides the keyboard tied to the activity's msg_et input before the chosen
                    // action runs.
                    SoftInputUtil.hideSoftInputMode(mContext, ((Activity) mContext).findViewById(R.id.msg_et));
                    try {
                        int postionint = -1;
                        // Maps the action id to an index. Unknown ids stay -1 and fall through to
                        // the no-op default.
                        switch (actionId) {
                            case "copy":
                                postionint = 0;
                                break;
                            case "delete":
                                postionint = 1;
                                break;
                            case "forward":
                                postionint = 2;
                                break;
                            case "collect":
                                postionint = 3;
                                break;
                            case "retract":
                                postionint = 4;
                                break;
                            case "speaker":
                                postionint = 5;
                                break;
                            case "receiver":
                                postionint = 6;
                                break;
                            default:
                                break;
                        }

                        switch (postionint) {
                            case 0:// copy
                                //前面有@xxx ，需处理
                                String content = mMessageUiVo.getContent();
                                try {
                                    if (CommandType.CHATING_AT.getVlaue() == mMessageUiVo.getCommandType().getVlaue()) {
                                        content = BaseUtil.getFormatUserToName(content);
                                    }
                                } catch (Exception e) {

                                }

                                ClipboardManagerUtil.copy(content, mContext);
                                break;
                            case 1:// delete
                                // A sent message in ChatActivity is deleted on the server: there
                                // is an offline check, then a progress dialog, then the delete
                                // call. Otherwise the message is removed only on the device.
                                if ((Activity) mContext instanceof ChatActivity && mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
                                    List<String> list = new ArrayList<String>();
                                    list.add(mMessageUiVo.getMessageId());

                                    if (!NetWorkUtil.isNetworkConnected(mContext)) {
                                        Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    DialogUtil.getInstance().showProgressDialog(mContext);
                                    MessageServiceUtil.deleteMessage(mMessageUiVo.getChatId(), list);
                                } else {
                                    // Local delete: cancels any upload in progress, removes the
                                    // database row, broadcasts the clear action with the ids to
                                    // local receivers, and asks the message controller, if one
                                    // exists, to reload its list.
                                    if (mMessageUiVo.uploadTask != null) {
                                        mMessageUiVo.uploadTask.setIsUploadCancel(true);
                                    }
                                    ArrayList<String> messageIds = new ArrayList<>();
                                    messageIds.add(mMessageUiVo.getMessageId());
                                    MessageDBUtil.getInstance().deleteMessages(messageIds);
                                    //发送
                                    Intent i = new Intent();
                                    String str1 = Constants.getClearMessageAction(ICContext.getInstance().getAndroidContext());
                                    i.setAction(str1);
                                    i.putStringArrayListExtra("msgIds", messageIds);
                                    LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(i);
                                    if (ICContext.getInstance().getMessageController() != null) {
                                        ICContext.getInstance().getMessageController().refreshMessageList();
                                    }
                                }
                                break;
                            case 2:// forward to friend
                                //前面有@xxx , 需处理
                                String transContent = mMessageUiVo.getContent();
                                try {
                                    if (CommandType.CHATING_AT.getVlaue() == mMessageUiVo.getCommandType().getVlaue()) {
                                        transContent = BaseUtil.getFormatUserToName(transContent);
                                    }
                                } catch (Exception e) {

                                }

                                // Opens the contact picker with the attachment id and text. The
                                // ChatActivity cast is valid because forward is only added when
                                // mContext is a ChatActivity. Request code 22 is what the activity
                                // receives in its result.
                                Intent intent = new Intent();
                                intent.setAction(mContext.getPackageName() + ".action.CONTACT_TRANSMIT_ACTION");
                                intent.putExtra("attachId", attachId);
                                intent.putExtra("content", transContent);
                                ((ChatActivity) mContext).startActivityForResult(intent, 22);
                                break;
                            case 3:// collect
                                // Collects using the database copy of the message and the original
                                // content type string.
                                collected(finalMessageChatVo, finalType);
                                break;
                            case 4:// retract 
                                // Retract needs a network connection; without one, a toast shows
                                // and nothing is sent.
                                if (!NetWorkUtil.isNetworkConnected(mContext)) {
                                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                DialogUtil.getInstance().showProgressDialog(mContext);
                                MessageServiceUtil.rescindMessage(mMessageUiVo.getChatId(), mMessageUiVo.getMessageId());
                                break;
                            case 5:// return to speaker
                                // The speaker item switches audio to MODE_NORMAL, and the receiver
                                // item switches it to MODE_IN_COMMUNICATION.
                                MediaPlayerUtil.setMediaMode(mContext, AudioManager.MODE_NORMAL);
                                break;
                            case 6:// return to receiver
                                MediaPlayerUtil.setMediaMode(mContext, AudioManager.MODE_IN_COMMUNICATION);
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception while handling a menu item is printed, and the item has no
                        // further effect.
                        e.printStackTrace();
                    }
                }
            });

            // The popup is anchored to the view that was long-pressed.
            quickAction.show(anchorView);
        }
    }

    /**
     * Audio collections first ask for a remark in a popup; all other types go straight to the
     * request with an empty remark.
     */
    private void collected(final MessageUiVo messageUiVo, final String type) {
        if (type.equals("audio")) {
            //输入备注
            BaseEditPopuwindow colltectPopuwindow = new BaseEditPopuwindow(mContext, mContext.getResources().getString(R.string.base_label_audio_remark), mContext.getResources().getString(R.string.base_label_collected));
            colltectPopuwindow.setEditCallback(new BaseEditPopuwindow.EditCallback() {
                @Override
                public void setEditText(String remark) {
                    // A non-empty remark is prefixed with the localized remark label and ": ".
                    // Example: typing "meeting notes" sends "<remark label>: meeting notes". An
                    // empty or null remark is passed on as it is.
                    String tempRemak = "";
                    if (!TextUtils.isEmpty(remark)) {
                        tempRemak = "" + mContext.getString(R.string.base_label_remark) + ": "
                                + remark;
                    } else {
                        tempRemak = remark;
                    }
                    collected(messageUiVo, type, tempRemak);
                }
            });
            colltectPopuwindow.show();
        } else {
            collected(messageUiVo, type, "");
        }
    }

    /**
     * Checks the network before showing the progress dialog. Once shown, the dialog is cancelled
     * by success() or fail().
     */
    private void collected(final MessageUiVo vo, final String type, final String remark) {
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        DialogUtil.getInstance().showProgressDialog(mContext);
        String content = vo.getContent();
        String messageType = type;
        String extras = "";
        JSONObject json = new JSONObject();
        int typeint = -1;
        // Maps the type string to an index. Other types, such as card or location, leave content
        // as the message content and extras empty.
        switch (type) {
            case "text":
                typeint = 0;
                break;
            case "expand":
                typeint = 1;
                break;
            case "audio":
                typeint = 2;
                break;
            case "image":
                typeint = 3;
                break;
            case "video":
                typeint = 4;
                break;
            case "application":
                typeint = 5;
                break;
            default:
                break;
        }

        switch (typeint) {
            case 0:// text
            // Text and expand messages send their raw content as both the content and the extras.
            case 1://expand--news,cloudFileShare,appShare,wcShare
                content = vo.getContent();
                extras = vo.getContent();
                break;
            case 2:// audio
                try {
                    // Audio extras carry attachId, voiceTime, fileName and the remark as JSON. The
                    // content becomes the remark, though the audio MIME check further down can
                    // replace it.
                    json.put("attachId", vo.getAttachId());
                    json.put("voiceTime", vo.getVoiceTime());
                    json.put("fileName", vo.getFileName());
                    json.put("remark", remark);
                    extras = json.toString();
                } catch (Exception e) {
                }
                content = remark;
                break;
            case 3:// image
                try {
                    json.put("attachId", vo.getAttachId());
                    // Image extras hold the attachment id with type 0. The content is the
                    // localized image label.
                    json.put("type", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                content = mContext.getString(R.string.base_label_image);
                extras = json.toString();
                break;
            case 4:// video
            case 5:// application
                try {
                    // Video and file extras hold the attachment id, size and name. The file name
                    // becomes the content.
                    json.put("attachId", vo.getAttachId());
                    json.put("fileSize", vo.getFileSize());
                    json.put("fileName", vo.getFileName());
                    extras = json.toString();

                    content = vo.getFileName();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

        // The source name is a localized label plus the chat title, for group, discussion and
        // subscription chats only. Other chat types send an empty source name, and only these
        // three branches cast to ChatActivity.
        String sourceName = "";
        if (vo.getChatType() == ChatType.COLLEAGUE) {
            sourceName = mContext.getString(R.string.message_label_group) + ((ChatActivity) mContext).getChatTitle();
        }
        if (vo.getChatType() == ChatType.DISCUSS) {
            sourceName = mContext.getString(R.string.message_label_more_person_talk) + ((ChatActivity) mContext).getChatTitle();
        }
        if (vo.getChatType() == ChatType.SUBSCRIBE) {
            sourceName = mContext.getString(R.string.message_label_official_account) + ((ChatActivity) mContext).getChatTitle();
        }

        // The MIME type can override the content chosen above. For expand messages, the sub-type
        // is read from the extras JSON, which holds the message content.
        if (vo.getMimeType() == MimeType.EXPANDTEXT) {
            String expandType = MessageServiceUtil.getStringFromJson(extras, "type");
            int expandTypeint = -1;
            switch (expandType) {
                case "news":
                    expandTypeint = 0;
                    break;
                case "xiaoyu":
                    expandTypeint = 1;
                    break;
                case "wcShare":
                    expandTypeint = 2;
                    break;
                case "appShare":
                    expandTypeint = 3;
                    break;
                case "webShare":
                    expandTypeint = 4;
                    break;
                case "cloudFileShare":
                    expandTypeint = 5;
                    break;
                default:
                    break;
            }

            // News uses the summary from the data array, wcShare the data's content, and appShare
            // and webShare the data's title. xiaoyu uses a fixed meeting label, and any other
            // sub-type gets the unknown-type text.
            switch (expandTypeint) {
                case 0:
                    content = MessageServiceUtil.getStringFromJsonArray(MessageServiceUtil.getStringFromJson(extras, "data"), "summary");//内容标题摘要
                    break;
                case 1:
                    content = mContext.getString(R.string.base_label_meeting);
                    break;
                case 2:
                    content = MessageServiceUtil.getStringFromJson(MessageServiceUtil.getStringFromJson(extras, "data"), "content");
                    break;
                case 3:
                case 4:
                    content = MessageServiceUtil.getStringFromJson(MessageServiceUtil.getStringFromJson(extras, "data"), "title");
                    break;
                case 5:
                    // Cloud file shares also change the collection type sent to the server, not
                    // just the content.
                    messageType = "cloudFileShare";
                    content = mContext.getString(R.string.base_text_share_file);
                    break;
                default:
                    content = mContext.getString(R.string.message_text_unknow_type);
                    break;
            }
        } else if (vo.getMimeType() == MimeType.APPLICATION) {
            content = vo.getFileName();
        } else if (vo.getMimeType() == MimeType.AUDIO) {
            // An audio message with no remark is collected under the generic audio label instead
            // of an empty content.
            content = TextUtils.isEmpty(remark) ? mContext.getString(R.string.base_label_audio) : remark;
        }

        // The source app is sent as the package name plus ".message". This holder is passed as the
        // callback that receives the result.
        NetWork.getInstance().sendRequest(new AddCollectionRequest(messageType, content, extras, vo.getSenderId(), vo.getSenderName(), mContext.getPackageName() + ".message", sourceName), this);
    }

    @Override
    public void success(final String response, final Response mResponse, final Object... args) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override

                public void run() {
                    try {
                        JSONObject json = new JSONObject(response);
                        String msg = json.getString("message");
                        if (TextUtils.isEmpty(msg)) {
                            msg = mContext.getString(R.string.base_toast_collected_fail);
                        }
                        String code = json.getString("code");
                        if (TextUtils.equals(code, "1000")) {
                            new BaseWarnPopuwindow(mContext).show();
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    }
                    // The progress dialog from collected() is cancelled on every success path,
                    // whether the parse worked or not.
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        }
    }

    @Override
    public void fail(int code, final String responseMsg, final Object... args) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        }
    }

}
