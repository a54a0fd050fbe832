/*
 * Fills the shared parts of a received chat message row: the sender name, a time header, and an
 * avatar that can be tapped to open the sender's contact detail. It also builds a long-press popup
 * menu for the message and carries out the chosen action: copy, delete, forward, collect, or
 * switch the audio output. Collecting builds a title and content for the message type and sends a
 * collection request, with this object as the network callback. Callers must run the constructor,
 * then setmMessageUiVo, before refresh or showChildQuickActionBar, because both read the message,
 * chat room and host context stored there.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.ClipboardManagerUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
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

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements NetWorkCallback so that the collection request sent in collected(String, String)
 * reports back to success or fail on this same holder, which then closes the progress dialog that
 * was opened before sending.
 */
public class ChatLeftBaseHolderView implements NetWorkCallback {
    /**
     * Must be an Activity, because refresh, the menu code and the callbacks cast it; whether it is
     * also a ChatActivity decides the avatar source, which menu items appear, and how delete
     * works.
     */
    protected Context mContext;
    protected MessageUiVo mMessageUiVo;
    protected ChatRoomVo mChatRoomVo;
    protected TextView date;
    protected TextView name;
    protected RoundedImageView head;
    protected LinearLayout contentLayout;
    /**
     * Send time of the message shown just before this one, in the same units as getSendTime(),
     * used by refresh to decide whether the time header shows.
     */
    protected long mPreMessageTime;

    protected ChatAdapterOperate mChatAdapterOperate;
    /**
     * Image loader options shared by every avatar load this holder makes.
     */
    protected DisplayImageOptions options;
    protected CheckBox selectCb;
    /**
     * When true, refresh inside ChatActivity loads the avatar from the chat room creator's
     * public-number head URL and hides the sender name.
     */
    protected boolean isOfficeAccount;

    public void setmChatAdapterOperate(ChatAdapterOperate mChatAdapterOperate) {
        this.mChatAdapterOperate = mChatAdapterOperate;
    }

    /**
     * Looks up the shared child views by id in the inflated item layout; findViewById returns null
     * for any id the layout lacks, so item layouts used with this holder need these ids.
     */
    public ChatLeftBaseHolderView(Context context, View chatItemView) {
        mContext = context;
        this.head = (RoundedImageView) chatItemView.findViewById(R.id.icon);
        this.date = (TextView) chatItemView.findViewById(R.id.datetime);
        this.name = (TextView) chatItemView.findViewById(R.id.name);
        this.selectCb = (CheckBox) chatItemView.findViewById(R.id.cb_select);
        contentLayout = (LinearLayout) chatItemView.findViewById(R.id.content_layout);

        // The placeholder shows while an avatar loads, and loaded images are cached in memory and
        // on disk, so recycled rows redraw without fetching again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_default_header_img) // 设置让用户看到占位图片
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Only stores state; nothing is drawn until refresh runs, so call refresh after each
     * rebinding.
     */
    public void setmMessageUiVo(MessageUiVo messageUiVo, ChatRoomVo chatRoomVo, long preMessageTime, boolean isOfficeAccount) {
        this.mMessageUiVo = messageUiVo;
        this.mChatRoomVo = chatRoomVo;
        this.mPreMessageTime = preMessageTime;
        this.isOfficeAccount = isOfficeAccount;
    }

    /**
     * Does nothing when no message is bound; otherwise sets the name, time header and avatar, and
     * attaches the avatar click handler for contact-style chats.
     */
    public void refresh() {
        if (mMessageUiVo != null) {
            // The name row shows only for non-private chats whose sender name is non-empty;
            // private chats and nameless senders hide it.
            if (ChatType.PRIVATE.equals(mMessageUiVo.getChatType())) {
                name.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(mMessageUiVo.getSenderName())) {
                name.setVisibility(View.GONE);
            } else {
                name.setText("" + mMessageUiVo.getSenderName());
                name.setVisibility(View.VISIBLE);
            }

            date.setText(TimeUtil.getChatTime(mMessageUiVo.getSendTime()));
            // The header shows only when the gap is strictly over five minutes (300000 ms); for
            // example, with the previous message at 10:00:00, a message at 10:04:59 hides it, one
            // at 10:05:01 shows it, and a gap of exactly five minutes hides it.
            boolean hasDate = mMessageUiVo.getSendTime() - mPreMessageTime > 5 * 60 * 1000;
            date.setVisibility(hasDate ? View.VISIBLE : View.GONE);

            //绑定头像
            if (!((Activity) mContext instanceof ChatActivity)) {
                int iconId = mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + mChatRoomVo.getHeadPicPath(), null, null);
                if (iconId > 0) {
                    head.setImageResource(iconId);
                } else {
                    head.setImageResource(R.drawable.base_default_header_img);
                }
                head.setEnabled(false);
            } else {
                // Inside ChatActivity the avatar is loaded by URL from the sender id, unless this
                // is an office account, which uses the room creator's URL and also hides the name
                // set above.
                head.setEnabled(true);
                String url = ConfigUtil.getInst().getDownloadContactHeadUrl(mMessageUiVo.getSenderId());

                if (isOfficeAccount) {
                    url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(mChatRoomVo.getCreaterId());
                    name.setVisibility(View.GONE);
                }

                ImageLoader.getInstance().displayImage(url, this.head, options);
            }

            // Only these four chat types get a tap handler; it reads mMessageUiVo when tapped, so
            // it opens the detail screen for whichever message is bound at that moment.
            ChatType type = mMessageUiVo.getChatType();
            if (ChatType.COLLEAGUE.equals(type)
                    || ChatType.DISCUSS.equals(type)
                    || ChatType.DEPART.equals(type)
                    || ChatType.PRIVATE.equals(type)) {
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent();
                            // The action name is built from the app package, so the contact detail
                            // screen is resolved by an implicit intent rather than by a class
                            // reference.
                            intent.setAction(mContext.getPackageName() + ".action" + ".CONTACTS_DETAIL_ACTION");
                            intent.putExtra("userid", mMessageUiVo.getSenderId());
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            // If no activity answers the action, the exception is printed instead
                            // of crashing the list.
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
    }

    /**
     * Returns without change for an empty time; otherwise strips quote characters and parses the
     * rest as a whole number, falling back to 0 if parsing fails, then shows it with a trailing
     * quote mark.
     */
    public void setTimeView(String voiceTime, TextView voiceTimeTxt, LinearLayout voiceLayout) {
        if (TextUtils.isEmpty(voiceTime)) {
            return;
        }

        String temp = voiceTime.replaceAll("\"", "");
        if (temp == null || "".equals(temp)) {
            return;
        }
        int time = 0;
        try {
            time = Integer.parseInt(temp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        voiceTimeTxt.setText(time + "\"");

        DisplayMetrics dm = new DisplayMetrics();
        float density = mContext.getResources().getDisplayMetrics().density;
        // Bubble width in dp is 66 plus 2 per unit of time, capped at 186; for example, 10 gives
        // 86 dp (172 px at density 2), and 60 or more gives 186 dp.
        float minWidth = 33 * 2;
        int tempLength = (int) (minWidth + (1 * 2 * time));
        float length = tempLength < 93 * 2 ? tempLength : 93 * 2;
        int voiceLayoutWidth = (int) (length * density);

        // Replaces the bubble's layout params, fixing its width and wrapping its height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(voiceLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        voiceLayout.setLayoutParams(params);
    }

    /**
     * 显示QuickAction弹出框
     *
     * @param view     视图
     * @param showType 类型
     */
    public void showChildQuickActionBar(final View view, final String showType) {
        // Maps the show type to a code, adds menu items for that code, attaches one click handler
        // for all items, then shows the popup anchored at the view.
        final QuickAction quickAction = new QuickAction(mContext, 0);
        // Read before the switch, so the attachment check below and the forward intent use the id
        // of the message bound when the menu opened.
        final String attachId = mMessageUiVo.getAttachId();

        // Unknown show types map to -1, which adds no items but still shows the popup.
        int showtypeCode = -1;
        switch (showType) {
            case "text":
                showtypeCode = 0;
                break;
            case "audio":
                showtypeCode = 1;
                break;
            case "image":
                showtypeCode = 2;
                break;
            case "video":
                showtypeCode = 3;
                break;
            case "application":
                showtypeCode = 4;
                break;
            case "expand":
                showtypeCode = 5;
                break;
            case "card":
                showtypeCode = 6;
                break;
            case "xiaoyu":
                showtypeCode = 7;
                break;
            case "location":
                showtypeCode = 8;
                break;
            case "appstore":
                showtypeCode = 9;
                break;
            default:
                showtypeCode = -1;
                break;
        }

        switch (showtypeCode) {
            case 0:
                //文本类型
                quickAction.addActionItem(new ActionItem("copy",
                        mContext.getString(R.string.base_menu_bottom_copy)));
                quickAction.addActionItem(new ActionItem("delete",
                        mContext.getString(R.string.base_menu_bottom_delete)));
                // Forward and collect are offered only inside ChatActivity, and collect is hidden
                // when the app's manifest meta-data HIDE_COLLECT_OPERATE is true.
                if ((Activity) mContext instanceof ChatActivity) {
                    quickAction.addActionItem(new ActionItem("forward",
                            mContext.getString(R.string.base_menu_bottom_forword)));
                    if (!AppManagerUtil.getBooleanMetaDataByKey(mContext,
                            "HIDE_COLLECT_OPERATE")) {
                        quickAction.addActionItem(new ActionItem("collect",
                                mContext.getString(R.string.base_menu_bottom_collect)));
                    }

                }
                break;
            case 1:
                //语音类型
                quickAction.addActionItem(new ActionItem("delete",
                        mContext.getString(R.string.base_menu_bottom_delete)));
                if ((Activity) mContext instanceof ChatActivity) {
                    quickAction.addActionItem(new ActionItem("forward",
                            mContext.getString(R.string.base_menu_bottom_forword)));
                    if (!AppManagerUtil.getBooleanMetaDataByKey(mContext,
                            "HIDE_COLLECT_OPERATE")) {
                        quickAction.addActionItem(new ActionItem("collect",
                                mContext.getString(R.string.base_menu_bottom_collect)));
                    }

                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:

                //文件类型
                if (TextUtils.isEmpty(attachId)) {
                    return;
                }
                quickAction.addActionItem(new ActionItem("delete",
                        mContext.getString(R.string.base_menu_bottom_delete)));
                if ((Activity) mContext instanceof ChatActivity) {
                    quickAction.addActionItem(new ActionItem("forward",
                            mContext.getString(R.string.base_menu_bottom_forword)));
                    if (!AppManagerUtil.getBooleanMetaDataByKey(mContext,
                            "HIDE_COLLECT_OPERATE")) {
                        quickAction.addActionItem(new ActionItem("collect",
                                mContext.getString(R.string.base_menu_bottom_collect)));
                    }

                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:

                //名片,会议等类型
                if (TextUtils.isEmpty(attachId)) {
                    return;
                }
                quickAction.addActionItem(new ActionItem("delete",
                        mContext.getString(R.string.base_menu_bottom_delete)));
                if ((Activity) mContext instanceof ChatActivity) {
                    quickAction.addActionItem(new ActionItem("forward",
                            mContext.getString(R.string.base_menu_bottom_forword)));
                }
                break;
            default:
                break;
        }
        quickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, String actionId) {
                        String content;
                        Intent intent;
                        // Hides the keyboard for the message input first; this casts mContext to
                        // Activity and expects a view with id msg_et.
                        SoftInputUtil.hideSoftInputMode(mContext, ((Activity) mContext).findViewById(R.id.msg_et));

                        // The action id string is first mapped to a code; an unknown id keeps -1
                        // and the second switch does nothing.
                        int actionIdCode = -1;
                        try {
                            switch (actionId) {
                                case "copy":
                                    //复制消息的内容
                                    actionIdCode = 0;
                                    break;
                                case "delete":
                                    //删除消息
                                    actionIdCode = 1;
                                    break;
                                case "forward":
                                    actionIdCode = 2;
                                    //转发消息
                                    break;
                                case "collect":
                                    actionIdCode = 3;
                                    break;
                                case "speaker":
                                    actionIdCode = 4;
                                    //转换为扬声器
                                    break;
                                case "receiver":
                                    actionIdCode = 5;
                                    //转换为听筒
                                    break;
                            }
                            switch (actionIdCode) {
                                case 0:
                                    content = mMessageUiVo.getContent();
                                    // @消息时格式化用户名
                                    try {
                                        // For @-mention messages, user tokens in the content
                                        // become display names; any exception, such as from a
                                        // missing command type, is swallowed, so the raw content
                                        // is copied instead.
                                        if (CommandType.CHATING_AT.getVlaue() == mMessageUiVo
                                                .getCommandType().getVlaue()) {
                                            content = BaseUtil.getFormatUserToName(content);
                                        }
                                    } catch (Exception e) {

                                    }

                                    ClipboardManagerUtil.copy(content, mContext);
                                    break;
                                case 1:
                                    //删除消息
                                    ArrayList<String> msgIds = new ArrayList<>();
                                    msgIds.add(mMessageUiVo.getMessageId());

                                    // Inside ChatActivity a delete goes through the message
                                    // service and needs a network connection, or it only shows a
                                    // toast; elsewhere the message is deleted from the local
                                    // database and a local broadcast carries the ids so listeners
                                    // can drop them.
                                    if ((Activity) mContext instanceof ChatActivity) {
                                        if (NetWorkUtil
                                                .isNetworkConnected(mContext)) {
                                            MessageServiceUtil.deleteMessage(mMessageUiVo.getChatId(), msgIds);
                                        } else {
                                            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        MessageDBUtil.getInstance().deleteMessages(msgIds);
                                        intent = new Intent();
                                        intent.setAction(Constants.getClearMessageAction(ICContext.getInstance().getAndroidContext()));
                                        intent.putStringArrayListExtra("msgIds", msgIds);
                                        LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                                    }
                                    break;
                                case 2:

                                    //转发消息
                                    content = mMessageUiVo.getContent();
                                    // @消息时格式化用户名
                                    try {
                                        if (CommandType.CHATING_AT.getVlaue() == mMessageUiVo
                                                .getCommandType().getVlaue()) {
                                            content = BaseUtil.getFormatUserToName(content);
                                        }
                                    } catch (Exception e) {

                                    }

                                    // Opens the transmit screen for result with request code 22,
                                    // passing the attachment id and the formatted text; the cast
                                    // is sound because forward is only added when the host is a
                                    // ChatActivity.
                                    intent = new Intent();
                                    intent.setAction(mContext.getPackageName()
                                            + ".action"
                                            + ".CONTACT_TRANSMIT_ACTION");
                                    intent.putExtra("attachId", attachId);
                                    intent.putExtra("content", content);
                                    ((ChatActivity) mContext).startActivityForResult(
                                            intent,
                                            22);
                                    break;
                                case 3:
                                    // Passes the original show type string, since collected maps
                                    // strings to its own codes, which differ from the menu codes.
                                    collected(showType);
                                    break;
                                case 4:
                                    // MODE_NORMAL routes playback to the speaker, and
                                    // MODE_IN_COMMUNICATION routes it to the earpiece.
                                    MediaPlayerUtil.setMediaMode(mContext, AudioManager.MODE_NORMAL);
                                    //切换为扬声器
                                    break;
                                case 5:
                                    MediaPlayerUtil.setMediaMode(mContext, AudioManager.MODE_IN_COMMUNICATION);
                                    //切换为听筒
                                    break;
                            }
                        } catch (Exception e) {
                            // Any failure in an action, including a failed cast, is printed so the
                            // popup click does not crash the app.
                            e.printStackTrace();
                        }
                    }
                });
        quickAction.show(view);
    }

    /**
     * Audio first asks for a remark in an edit popup and collects when the user confirms; other
     * types collect at once with an empty remark.
     */
    private void collected(String type) {
        if (type.equals("audio")) {
            BaseEditPopuwindow popuwindow = new BaseEditPopuwindow(mContext, mContext.getResources().getString(R.string.base_label_audio_remark), mContext.getResources().getString(R.string.base_label_collected));
            popuwindow.setEditCallback(new BaseEditPopuwindow.EditCallback() {
                @Override
                public void setEditText(String text) {
                    String remark = text;
                    // A non-empty remark gets the localized remark label and a colon as a prefix;
                    // an empty one stays empty, so the audio title falls back to the audio label
                    // later.
                    if (!TextUtils.isEmpty(text)) {
                        remark = mContext.getString(R.string.base_label_remark) + ": " + remark;
                    }
                    collected(type, remark);
                }
            });
            popuwindow.show();
        } else {
            collected(type, "");
        }
    }

    /**
     * Checks the network before opening the progress dialog, so the dialog only opens when a
     * request will be sent; success or fail closes it.
     */
    private void collected(String showTypeCode, String remark) {
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        DialogUtil.getInstance().showProgressDialog(mContext);
        String showType = showTypeCode;
        String title = mMessageUiVo.getContent();
        String content = "";
        // These codes differ from the menu's numbering; show types not listed keep -1, leaving the
        // content empty and the title equal to the message content.
        int showtypeCode = -1;
        switch (showType) {
            case "text":
                showtypeCode = 0;
                break;
            case "audio":
                showtypeCode = 2;
                break;
            case "image":
                showtypeCode = 3;
                break;
            case "video":
                showtypeCode = 4;
                break;
            case "application":
                showtypeCode = 5;
                break;
            case "expand":
                showtypeCode = 1;
                break;
        }
        JSONObject collectJsonObject = new JSONObject();
        switch (showtypeCode) {
            case 0:
            case 1:
                content = mMessageUiVo.getContent();
                title = mMessageUiVo.getContent();
                break;
            // Audio stores the attachment id, voice time, file name and remark as JSON, and the
            // remark becomes the provisional title; put failures are ignored, leaving the content
            // empty.
            case 2:
                title = remark;
                try {
                    collectJsonObject.put("attachId", mMessageUiVo.getAttachId());
                    collectJsonObject.put("voiceTime", mMessageUiVo.getVoiceTime());
                    collectJsonObject.put("fileName", mMessageUiVo.getFileName());
                    collectJsonObject.put("remark", remark);
                    content = collectJsonObject.toString();
                } catch (Exception e) {
                }
                break;
            // Images store the attachment id with a fixed type of 0, and the title is the
            // localized image label.
            case 3:
                try {
                    collectJsonObject.put("attachId", mMessageUiVo.getAttachId());
                    collectJsonObject.put("type", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                title = mContext.getString(R.string.base_label_image);
                content = collectJsonObject.toString();
                break;
            // Video and application files store the attachment id, size and name, and the file
            // name becomes the title.
            case 4:
            case 5:
                try {
                    collectJsonObject.put("attachId", mMessageUiVo.getAttachId());
                    collectJsonObject.put("fileSize", mMessageUiVo.getFileSize());
                    collectJsonObject.put("fileName", mMessageUiVo.getFileName());
                    content = collectJsonObject.toString();
                    title = mMessageUiVo.getFileName();
                } catch (Exception e) {
                }
                break;
        }

        // The source text is a localized label plus the chat title for group, discussion and
        // official-account chats, and stays empty for other chat types; this casts mContext to
        // ChatActivity.
        String sourceType = "";
        if (mMessageUiVo.getChatType() == ChatType.COLLEAGUE) {
            sourceType = mContext.getString(R.string.message_label_group) + ((ChatActivity) mContext).getChatTitle();
        } else if (mMessageUiVo.getChatType() == ChatType.DISCUSS) {
            sourceType = mContext.getString(R.string.message_label_more_person_talk) + ((ChatActivity) mContext).getChatTitle();
        } else if (mMessageUiVo.getChatType() == ChatType.SUBSCRIBE) {
            sourceType = mContext.getString(R.string.message_label_official_account) + ((ChatActivity) mContext).getChatTitle();
        }

        // For expand messages the content set above (the raw message content for the text and
        // expand types) is read for its "type" field, and the title is picked by subtype.
        if (mMessageUiVo.getMimeType() == MimeType.EXPANDTEXT) {
            String extension = content;
            String type = MessageServiceUtil.getStringFromJson(extension, "type");

            int typeCode = -1;
            switch (type) {
                case "news":
                    typeCode = 0;
                    break;
                case "xiaoyu":
                    typeCode = 1;
                    break;
                case "wcShare":
                    typeCode = 2;
                    break;
                case "appShare":
                    typeCode = 3;
                    break;
                case "webShare":
                    typeCode = 4;
                    break;
                case "cloudFileShare":
                    typeCode = 5;
                    break;
                default:
                    typeCode = -1;
                    break;
            }
            switch (typeCode) {
                case 1:
                    title = mContext.getString(R.string.base_label_meeting);
                    break;
                case 3:
                case 4:
                    String extenstionData = MessageServiceUtil.getStringFromJson(extension, "data");
                    title = MessageServiceUtil.getStringFromJson(extenstionData, "title");
                    break;
                case 0:
                    extenstionData = MessageServiceUtil.getStringFromJson(extension, "data");
                    // News takes its title from the summary in the data array rather than from a
                    // single field.
                    title = MessageServiceUtil.getStringFromJsonArray(extenstionData, "summary");
                    break;
                case 5:
                    title = mContext.getString(R.string.base_text_share_file);
                    // Cloud file shares also replace the show type sent in the request, so they
                    // are saved under their own type rather than as expand.
                    showType = "cloudFileShare";
                    break;
                case 2:
                    extenstionData = MessageServiceUtil.getStringFromJson(extension, "data");
                    title = MessageServiceUtil.getStringFromJson(extenstionData, "content");
                    break;
                default:
                    title = mContext.getString(R.string.message_text_unknow_type);
                    break;
            }
        } else if (mMessageUiVo.getMimeType() == MimeType.APPLICATION) {
            title = mMessageUiVo.getFileName();
        } else if (mMessageUiVo.getMimeType() == MimeType.AUDIO) {
            // For audio this replaces the title set earlier: the remark when non-empty, otherwise
            // the localized audio label.
            title = TextUtils.isEmpty(remark) ? mContext.getString(R.string.base_label_audio) : remark;
        }

        // The request carries the show type, title, content, sender id and name, a source id made
        // from the package name plus ".message", and the source text; results arrive at success or
        // fail on this object.
        NetWork.getInstance().sendRequest(new AddCollectionRequest(showType,
                title, content, mMessageUiVo.getSenderId(), mMessageUiVo.getSenderName(), mContext.getPackageName() + ".message", sourceType), this);
    }

    @Override
    public void success(final String responseString, Response response, Object... exObjs) {
        // Network callbacks can arrive off the main thread, so the toast and popup work is posted
        // to the Activity's UI thread.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only code "1000" counts as success and shows the success popup;
                        // otherwise the server message is shown, or the collect-failed text if it
                        // is empty.
                        JSONObject resultObject = new JSONObject(responseString);
                        String msg = resultObject.getString("message");
                        msg = TextUtils.isEmpty(msg) ? mContext.getString(R.string.base_toast_collected_fail) : msg;
                        if (TextUtils.equals(resultObject.getString("code"), "1000")) {
                            new BaseWarnPopuwindow(mContext).show();
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        // Bad JSON or a missing "message" or "code" key ends here with the
                        // collect-failed toast.
                        ex.printStackTrace();
                        Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    }
                    // Closes the progress dialog opened in collected whatever the response was.
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        }
    }

    @Override
    public void fail(int errorCode, String errorMsg, Object... exObjs) {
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
