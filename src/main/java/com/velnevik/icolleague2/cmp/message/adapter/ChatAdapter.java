/*
 * Feeds a chat ListView. getItemViewType sorts each MessageUiVo in messageUiList into one of the
 * TYPE_ codes, using its message type, its MIME type, the "type" field of its JSON content and
 * whether the current user sent it. getView then inflates or recycles the layout for that code and
 * hands the message to the holder bound to it. Holders call back through mChatAdapterOperate to
 * open the image and video viewer, to download or open a file attachment, and to render text, and
 * the rendered text is cached per message id in mMsgCacheMap. A file download registers this
 * adapter as an IResourceObserver, so notifyMessage closes the progress dialog and opens the file
 * when the download reports back. The handler, given to the right-side holders, marks messages as
 * failed to send, and clearHandler empties both it and the text cache.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.WCSpanClick;
import com.velnevik.icolleague2.WCSpanableStringOnClick;
import com.velnevik.icolleague2.base.WebViewActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.activity.ScanPhotoActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.CommandEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.resource.ICResourceControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.view.ChatAdapterOperate;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftAppStoreHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftCardHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftFileHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftImageHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftLinkHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftMapHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftRedPacketHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftShareHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftTextHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftVedioHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftVoiceHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatLeftXiaoYuHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatNoticeHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatPublicAccountHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightAppStoreHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightCardHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightFileHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightImageHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightLinkHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightMapHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightRedPacketHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightShareHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightTextHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightVedioHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightVoiceHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatRightXiaoYuHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatTemplateImageHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatTemplateTextHolderView;
import com.velnevik.icolleague2.cmp.message.view.ChatUnknowHolderView;
import com.velnevik.icolleague2.cmp.message.view.ResendListener;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.MessageSpanURL;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IResourceObserver so that notifyMessage hears about downloads started by
 * downloadFile. The observer is registered per attach id and message id.
 */
public class ChatAdapter extends BaseAdapter implements IResourceObserver {
    /**
     * View type codes that getItemViewType returns and getView switches on. ListView recycles a
     * row only into a position with the same code, which keeps the tag casts in getView valid.
     * Right codes are for messages whose sender id equals the logged-in user's id, and left codes
     * are for everyone else.
     */
    private static final int TYPE_UNKNOW_ITEM = 0;
    private static final int TYPE_TIPS_ITEM = 1;
    private static final int TYPE_LEFT_TEXT_ITEM = 2;
    private static final int TYPE_RIGHT_TEXT_ITEM = 3;
    private static final int TYPE_LEFT_VOICE_ITEM = 4;
    private static final int TYPE_RIGHT_VOICE_ITEM = 5;
    private static final int TYPE_LEFT_IMAGE_ITEM = 6;
    private static final int TYPE_RIGHT_IMAGE_ITEM = 7;
    private static final int TYPE_LEFT_VEDIO_ITEM = 8;
    private static final int TYPE_RIGHT_VEDIO_ITEM = 9;
    private static final int TYPE_LEFT_FILE_ITEM = 10;
    private static final int TYPE_RIGHT_FILE_ITEM = 11;
    private static final int TYPE_LEFT_XIAOYU_ITEM = 12;
    private static final int TYPE_RIGHT_XIAOYU_ITEM = 13;
    private static final int TYPE_LEFT_SHARE_ITEM = 14;
    private static final int TYPE_RIGHT_SHARE_ITEM = 15;
    private static final int TYPE_LEFT_CARD_ITEM = 16;
    private static final int TYPE_RIGHT_CARD_ITEM = 17;
    /**
     * Used only for NOTIFY messages whose EXPANDTEXT content has the JSON type "news", never for
     * sender-based rows.
     */
    private static final int TYPE_OFFICE_ACCOUNT_ITEM = 18;
    private static final int TYPE_LEFT_APPSTORE_ITEM = 19;
    private static final int TYPE_RIGHT_APPSTORE_ITEM = 20;
    private static final int TYPE_LEFT_LOCATION_ITEM = 21;
    private static final int TYPE_RIGHT_LOCATION_ITEM = 22;
    private static final int TYPE_LEFT_REDPACKET_ITEM = 23;
    private static final int TYPE_RIGHT_REDPACKET_ITEM = 24;
    private static final int TYPE_TEMPLATE_TEXT_ITEM = 25;
    private static final int TYPE_TEMPLATE_RICHTEXT_ITEM = 26;// 模板消息，图文样式
    private static final int TYPE_LEFT_LINK_ITEM = 27; // 应用分享
    private static final int TYPE_RIGHT_LINK_ITEM = 28;

    /**
     * Must be larger than every TYPE_ code, because ListView expects getItemViewType to return
     * values from 0 to getViewTypeCount() minus one. With codes up to 28, a count of 30 also
     * allows 29.
     */
    private static final int VIEW_TYPE_COUNT = 30;

    /**
     * Handler what code that marks the message at position arg1 as failed. The handler also
     * accepts a separate -1 code.
     */
    private static final int UPLOADLISTS = 200;

    private Context context;

    private LayoutInflater inflater;
    /**
     * Passed to every right-side holder in getView. It is null until setResendListener runs, so
     * rows bound before that call get a null listener.
     */
    private ResendListener mResendListener;
    /**
     * Built once in the constructor and shared by every holder that receives it. Its methods route
     * back into this adapter's private helpers and its current messageUiList.
     */
    private ChatAdapterOperate mChatAdapterOperate;

    /**
     * Held by reference, not copied. setData stores the caller's list, and upDateMsg and the
     * handler change it in place.
     */
    private List<MessageUiVo> messageUiList;
    private ChatRoomVo mChatRoomVo;
    /**
     * Only stored and returned by isDelEnabled. Changing it does not refresh the list.
     */
    private boolean isDelEnabled;
    /**
     * Passed to left-side holders in getView, where it goes along with each message.
     */
    private boolean isOfficeAccount;

    // 消息文本缓存
    private Map<String, Object> mMsgCacheMap = new HashMap<>();

    // 点击超链接

    private WCSpanClick spanClick;

    /**
     * The order of steps matters. setData must run before anything reads messageUiList, and
     * initSpanClick must run before setTextViewText builds @-mention spans that capture spanClick.
     * hightColor needs the context's resources, so it is filled here rather than at its
     * declaration.
     */
    public ChatAdapter(Context context, List<MessageUiVo> messageUiList, ChatRoomVo mChatRoomVo, boolean isOfficeAccount) {
        this.context = context;
        this.mChatRoomVo = mChatRoomVo;
        this.isOfficeAccount = isOfficeAccount;
        inflater = LayoutInflater.from(context);
        setData(messageUiList);
        initSpanClick();
        hightColor = context.getResources().getColor(R.color.text_high_deep_color);

        mChatAdapterOperate = new ChatAdapterOperate() {

            @Override
            public void browserImage(MessageUiVo messageUiVo) {
                // Reads the field through ChatAdapter.this because the constructor parameter of
                // the same name would otherwise shadow it and freeze the list passed at
                // construction. The field follows later setData calls.
                ArrayList<BasePhotoBean> list = getImageAndVideoList(ChatAdapter.this.messageUiList);
                // Position is found by message id inside the combined image and video list. For
                // the list image, video, image, tapping the second image gives pos 2. An id that
                // is not found gives 0.
                int pos = getPicOrVideoPosition(messageUiVo.getMessageId(), list);
                ScanPhotoActivity.launchPhotoActivity(context, pos, list);
            }

            @Override
            public void adapterDownloadFile(MessageUiVo msgVo) {
                // Forwards the message's recorded local path and md5 so that downloadFile can open
                // an existing copy instead of downloading again.
                downloadFile(msgVo.getMessageId(), msgVo.getChatId(), msgVo.getAttachId(), msgVo.getFileName(),
                        msgVo.getFilePath(), msgVo.getMd5());
            }

            @Override
            public void setTextMsg(MessageUiVo msgVo, TextView textView, boolean isCtexSpanClickEnabled) {
                // Delegates to setTextViewText, which builds the styled text once per message id
                // and reuses it afterwards.
                setTextViewText(msgVo, textView, isCtexSpanClickEnabled);
            }
        };
    }

    public void setResendListener(ResendListener resendListener) {
        this.mResendListener = resendListener;
    }

    /**
     * A null list becomes a fresh empty list, so getCount and getItemViewType never see null. A
     * non-null list is kept as is, so later changes to it appear after the next
     * notifyDataSetChanged.
     */
    public void setData(List<MessageUiVo> messageUiList) {
        try {
            if (messageUiList == null) {
                this.messageUiList = new ArrayList<MessageUiVo>();
            } else {
                this.messageUiList = messageUiList;
            }
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the list so that left-side holders are bound again with the new flag.
     */
    public void setIsOfficeAccount(boolean isOfficeAccount) {
        this.isOfficeAccount = isOfficeAccount;
        notifyDataSetChanged();
    }

    /**
     * Swaps the room before setData, so the refresh it triggers binds rows against the new room.
     */
    public void setChatRoomVo(ChatRoomVo mChatRoomVo, List<MessageUiVo> list) {
        this.mChatRoomVo = mChatRoomVo;
        setData(list);
    }

    /**
     * 获取点击的图片在整个列表中的位置
     *
     * @param messageUiVo
     * @param photos
     * @return
     */
    public int getPicPositon(MessageUiVo messageUiVo, ArrayList<BasePhotoBean> photos) {
        // Looks up by attach id, unlike getPicOrVideoPosition, which uses the message id. It
        // returns 0 both for the first photo and when nothing matches.
        String currentTmpAttachId = messageUiVo.getAttachId();
        int position = 0;
        for (int j = 0; j < photos.size(); j++) {
            String tempAttachId = photos.get(j).attachId;
            // The comparison is called on each bean's attachId, so every bean in photos must have
            // a non-null attachId.
            if (tempAttachId.equals(currentTmpAttachId)) {
                position = j;
                break;
            }
        }
        return position;
    }

    /**
     * 点击任意一个图片浏览所有图片
     *
     * @param messageUiList
     * @return
     */
    public ArrayList<BasePhotoBean> getImageUrls(List<MessageUiVo> messageUiList) {
        // Keeps only IMAGE messages that carry an attach id, in list order. Unlike
        // getImageAndVideoList it fills in no message id and no URLs, so getPicPositon, which
        // works by attach id, is the lookup that pairs with it.
        ArrayList<BasePhotoBean> photos = new ArrayList<BasePhotoBean>();
        for (MessageUiVo vo : messageUiList) {
            String tempAttachId = vo.getAttachId();
            if (!TextUtils.isEmpty(tempAttachId)) {
                MimeType type = vo.getMimeType();
                if (MimeType.IMAGE.equals(type)) {
                    BasePhotoBean photoBean = new BasePhotoBean();
                    photoBean.attachId = tempAttachId;
                    photoBean.userId = vo.getSenderId();
                    photoBean.userName = vo.getSenderName();
                    photoBean.isNetResource = true;
                    photos.add(photoBean);
                }
            }
        }
        return photos;
    }

    /**
     * Appends to the end and refreshes. Because the list is held by reference, the caller's list
     * gains the message too.
     */
    public void upDateMsg(MessageUiVo messageUiVo) {
        this.messageUiList.add(messageUiVo);
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag. No refresh happens, so visible rows are unchanged until the next
     * redraw.
     */
    public void setDelEnabled(boolean isDelEnabled) {
        this.isDelEnabled = isDelEnabled;
    }

    public boolean isDelEnabled() {
        return isDelEnabled;
    }

    @Override
    public int getCount() {
        return messageUiList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageUiList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }


    /**
     * NOTIFY messages become tips rows unless their MIME type is EXPANDTEXT with a JSON type of
     * news, template_text or template_richtext. Other messages go right when the sender id equals
     * the user id from CacheUtil and left otherwise, then pick a row by MIME type. EXPANDTEXT
     * picks by the JSON type, and both an unrecognised type and a null MIME type give
     * TYPE_UNKNOW_ITEM. Any other MIME type renders as text.
     */
    @Override
    public int getItemViewType(int position) {
        // Every branch below assigns its own code, so this start value is never returned
        // unchanged.
        int viewType = TYPE_LEFT_TEXT_ITEM;
        MessageUiVo messageUiVo = messageUiList.get(position);
        MessageType type = messageUiVo.getMessageType();

        // Notices are not split by sender and never use left or right rows.
        if (MessageType.NOTIFY.equals(type)) {
            viewType = TYPE_TIPS_ITEM;
            MimeType mimeType = messageUiVo.getMimeType();
            if (mimeType != null) {
                if (mimeType == MimeType.EXPANDTEXT) {
                    // News and template notices are told apart only by the "type" field of the
                    // content JSON. Any other value keeps TYPE_TIPS_ITEM.
                    String messageType = MessageServiceUtil.getStringFromJson(messageUiVo.getContent(), "type");
                    switch (messageType) {
                        case "news":
                            viewType = TYPE_OFFICE_ACCOUNT_ITEM;
                            break;
                        case "template_text":
                            viewType = TYPE_TEMPLATE_TEXT_ITEM;
                            break;
                        case "template_richtext":
                            viewType = TYPE_TEMPLATE_RICHTEXT_ITEM;
                            break;
                    }
                }
            }
        } else {
            String senderId = messageUiVo.getSenderId();
            MimeType mimeType = messageUiVo.getMimeType();

            // TextUtils.equals treats two nulls as equal, so a message with no sender id is drawn
            // on the right while no user id is cached.
            if (TextUtils.equals(CacheUtil.getInstance().getUserId(), senderId)) {
                if (mimeType != null) {
                    if (mimeType.equals(MimeType.AUDIO)) {
                        viewType = TYPE_RIGHT_VOICE_ITEM;
                    } else if (mimeType.equals(MimeType.IMAGE)) {
                        viewType = TYPE_RIGHT_IMAGE_ITEM;
                    } else if (mimeType.equals(MimeType.VIDEO)) {
                        viewType = TYPE_RIGHT_VEDIO_ITEM;
                    } else if (mimeType.equals(MimeType.APPLICATION)) {
                        viewType = TYPE_RIGHT_FILE_ITEM;
                    } else if (mimeType == MimeType.LOCATION) {
                        viewType = TYPE_RIGHT_LOCATION_ITEM;
                    } else if (mimeType.equals(MimeType.EXPANDTEXT)) {
                        // For example, an own message with EXPANDTEXT content {"type":"card"}
                        // gives TYPE_RIGHT_CARD_ITEM (17), while {"type":"vote"} falls to default
                        // and gives TYPE_UNKNOW_ITEM (0). The three share variants all use one row
                        // layout.
                        String messageType = MessageServiceUtil.getStringFromJson(messageUiVo.getContent(), "type");
                        switch (messageType) {
                            case "xiaoyu":
                                viewType = TYPE_RIGHT_XIAOYU_ITEM;
                                break;
                            case "wcShare":
                            case "webShare":
                            case "cloudFileShare":
                                viewType = TYPE_RIGHT_SHARE_ITEM;
                                break;
                            case "card":
                                viewType = TYPE_RIGHT_CARD_ITEM;
                                break;
                            case "appstore":
                                viewType = TYPE_RIGHT_APPSTORE_ITEM;
                                break;
                            case "redPacket":
                                viewType = TYPE_RIGHT_REDPACKET_ITEM;
                                break;
                            case "appShare":
                                viewType = TYPE_RIGHT_LINK_ITEM;
                                break;
                            default:
                                viewType = TYPE_UNKNOW_ITEM;
                                break;
                        }
                    } else {
                        // Any other non-null MIME type, plain text included, uses the text row.
                        viewType = TYPE_RIGHT_TEXT_ITEM;
                    }
                } else {
                    viewType = TYPE_UNKNOW_ITEM;
                }
            } else {
                // Mirrors the right-side mapping with the left codes. A null MIME type again gives
                // the unknown row.
                if (mimeType != null) {
                    if (mimeType.equals(MimeType.AUDIO)) {
                        viewType = TYPE_LEFT_VOICE_ITEM;
                    } else if (mimeType.equals(MimeType.IMAGE)) {
                        viewType = TYPE_LEFT_IMAGE_ITEM;
                    } else if (mimeType.equals(MimeType.VIDEO)) {
                        viewType = TYPE_LEFT_VEDIO_ITEM;
                    } else if (mimeType.equals(MimeType.APPLICATION)) {
                        viewType = TYPE_LEFT_FILE_ITEM;
                    } else if (mimeType.equals(MimeType.LOCATION)) {
                        viewType = TYPE_LEFT_LOCATION_ITEM;
                    } else if (mimeType.equals(MimeType.EXPANDTEXT)) {
                        String messageType = MessageServiceUtil.getStringFromJson(messageUiVo.getContent(), "type");
                        switch (messageType) {
                            case "xiaoyu":
                                viewType = TYPE_LEFT_XIAOYU_ITEM;
                                break;
                            case "webShare":
                            case "wcShare":
                            case "cloudFileShare":
                                viewType = TYPE_LEFT_SHARE_ITEM;
                                break;
                            case "card":
                                viewType = TYPE_LEFT_CARD_ITEM;
                                break;
                            case "appstore":
                                viewType = TYPE_LEFT_APPSTORE_ITEM;
                                break;
                            case "redPacket":
                                viewType = TYPE_LEFT_REDPACKET_ITEM;
                                break;
                            case "appShare":
                                viewType = TYPE_LEFT_LINK_ITEM;
                                break;
                            default:
                                viewType = TYPE_UNKNOW_ITEM;
                                break;
                        }
                    } else {
                        viewType = TYPE_LEFT_TEXT_ITEM;
                    }
                } else {
                    viewType = TYPE_UNKNOW_ITEM;
                }
            }
        }
        return viewType;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever messages are inserted before a
        // row.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MessageUiVo previousMsg = null;
        long preSendTime = 0;
        // The first row has no predecessor, so it passes 0 as the previous send time.
        if (position > 0) {
            previousMsg = messageUiList.get(position - 1);
            preSendTime = previousMsg.getSendTime();
        }

        MessageUiVo messageUiVo = messageUiList.get(position);
        // The view type is worked out again from the message's current fields instead of being
        // cached.
        switch (getItemViewType(position)) {
            case TYPE_TIPS_ITEM:
                ChatNoticeHolderView chatNoticeHolder = null;
                if (view == null) {
                    // Inflated with a null parent, so any layout parameters on the layout's root
                    // are dropped and the list supplies its defaults.
                    view = inflater.inflate(R.layout.message_chat_tips_item, null);
                    chatNoticeHolder = new ChatNoticeHolderView(view);
                    view.setTag(chatNoticeHolder);
                } else {
                    chatNoticeHolder = (ChatNoticeHolderView) view.getTag();
                }
                chatNoticeHolder.refresh(messageUiVo);
                break;
            case TYPE_LEFT_TEXT_ITEM:
                ChatLeftTextHolderView chatLeftTextHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_text_item, null);
                    chatLeftTextHolder = new ChatLeftTextHolderView(context, view);
                    view.setTag(chatLeftTextHolder);
                } else {
                    chatLeftTextHolder = (ChatLeftTextHolderView) view.getTag();
                }

                // Left rows get isOfficeAccount but no resend listener and no handler.
                chatLeftTextHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftTextHolder.setmChatAdapterOperate(mChatAdapterOperate);
                chatLeftTextHolder.refresh();
                break;
            case TYPE_RIGHT_TEXT_ITEM:
                ChatRightTextHolderView chatRightTextHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_text_item, null);
                    chatRightTextHolder = new ChatRightTextHolderView(context, view);
                    view.setTag(chatRightTextHolder);
                } else {
                    chatRightTextHolder = (ChatRightTextHolderView) view.getTag();
                }
                chatRightTextHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightTextHolder.setResendListener(this.mResendListener);
                // This handler turns SENDING rows into failed ones. After clearHandler it is null,
                // and holders bound from then on receive null.
                chatRightTextHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightTextHolder.refresh();
                break;
            case TYPE_LEFT_VOICE_ITEM:
                ChatLeftVoiceHolderView chatLeftVoiceHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_voice_item, null);
                    chatLeftVoiceHolder = new ChatLeftVoiceHolderView(context, view);
                    view.setTag(chatLeftVoiceHolder);
                } else {
                    chatLeftVoiceHolder = (ChatLeftVoiceHolderView) view.getTag();
                }
                // Left voice, XiaoYu, link, share, card, app store and red packet rows get no
                // operate callbacks. Left text, image, video, file and location rows do get them.
                chatLeftVoiceHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftVoiceHolder.refresh();
                break;
            case TYPE_RIGHT_VOICE_ITEM:
                ChatRightVoiceHolderView chatRightVoiceHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_voice_item, null);
                    chatRightVoiceHolder = new ChatRightVoiceHolderView(context, view);
                    view.setTag(chatRightVoiceHolder);
                } else {
                    chatRightVoiceHolder = (ChatRightVoiceHolderView) view.getTag();
                }
                chatRightVoiceHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightVoiceHolder.setResendListener(this.mResendListener);
                chatRightVoiceHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightVoiceHolder.refresh();
                break;
            case TYPE_LEFT_IMAGE_ITEM:
                ChatLeftImageHolderView chatLeftImageHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_image_item, null);
                    chatLeftImageHolder = new ChatLeftImageHolderView(context, view);
                    view.setTag(chatLeftImageHolder);
                } else {
                    chatLeftImageHolder = (ChatLeftImageHolderView) view.getTag();
                }
                chatLeftImageHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftImageHolder.setmChatAdapterOperate(mChatAdapterOperate);
                chatLeftImageHolder.refresh();
                break;
            case TYPE_RIGHT_IMAGE_ITEM:
                ChatRightImageHolderView chatRightImageHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_image_item, null);
                    chatRightImageHolder = new ChatRightImageHolderView(context, view);
                    view.setTag(chatRightImageHolder);
                } else {
                    chatRightImageHolder = (ChatRightImageHolderView) view.getTag();
                }
                chatRightImageHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightImageHolder.setResendListener(this.mResendListener);
                chatRightImageHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightImageHolder.refresh();
                break;
            case TYPE_LEFT_VEDIO_ITEM:
                ChatLeftVedioHolderView leftViewHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_vedio_item, null);
                    leftViewHolder = new ChatLeftVedioHolderView(context, view);
                    view.setTag(leftViewHolder);
                } else {
                    leftViewHolder = (ChatLeftVedioHolderView) view.getTag();
                }
                leftViewHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                leftViewHolder.setmChatAdapterOperate(mChatAdapterOperate);
                leftViewHolder.refresh();
                break;
            case TYPE_RIGHT_VEDIO_ITEM:
                ChatRightVedioHolderView rightViewHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_vedio_item, null);
                    rightViewHolder = new ChatRightVedioHolderView(context, view);
                    view.setTag(rightViewHolder);
                } else {
                    rightViewHolder = (ChatRightVedioHolderView) view.getTag();
                }
                rightViewHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                rightViewHolder.setResendListener(this.mResendListener);
                rightViewHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                rightViewHolder.refresh();
                break;
            case TYPE_LEFT_FILE_ITEM:
                ChatLeftFileHolderView chatLeftFileHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_file_item, null);
                    chatLeftFileHolder = new ChatLeftFileHolderView(context, view);
                    view.setTag(chatLeftFileHolder);
                } else {
                    chatLeftFileHolder = (ChatLeftFileHolderView) view.getTag();
                }
                chatLeftFileHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftFileHolder.setmChatAdapterOperate(mChatAdapterOperate);
                chatLeftFileHolder.refresh();
                break;
            case TYPE_RIGHT_FILE_ITEM:
                ChatRightFileHolderView chatRightFileHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_file_item, null);
                    chatRightFileHolder = new ChatRightFileHolderView(context, view);
                    view.setTag(chatRightFileHolder);
                } else {
                    chatRightFileHolder = (ChatRightFileHolderView) view.getTag();
                }
                chatRightFileHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightFileHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightFileHolder.setResendListener(this.mResendListener);
                chatRightFileHolder.refresh();
                break;
            case TYPE_LEFT_XIAOYU_ITEM:
                ChatLeftXiaoYuHolderView chatLeftXiaoYuHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_xiaoyu_item, null);
                    chatLeftXiaoYuHolder = new ChatLeftXiaoYuHolderView(context, view);
                    view.setTag(chatLeftXiaoYuHolder);
                } else {
                    chatLeftXiaoYuHolder = (ChatLeftXiaoYuHolderView) view.getTag();
                }
                chatLeftXiaoYuHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftXiaoYuHolder.refresh();
                break;
            case TYPE_RIGHT_XIAOYU_ITEM:
                ChatRightXiaoYuHolderView chatRightXiaoYuHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_xiaoyu_item, null);
                    chatRightXiaoYuHolder = new ChatRightXiaoYuHolderView(context, view);
                    view.setTag(chatRightXiaoYuHolder);
                } else {
                    chatRightXiaoYuHolder = (ChatRightXiaoYuHolderView) view.getTag();
                }
                chatRightXiaoYuHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightXiaoYuHolder.setResendListener(this.mResendListener);
                chatRightXiaoYuHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightXiaoYuHolder.refresh();
                break;
            case TYPE_LEFT_LINK_ITEM:
                ChatLeftLinkHolderView chatLeftLinkHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_linkshare_item, null);
                    chatLeftLinkHolder = new ChatLeftLinkHolderView(context, view);
                    view.setTag(chatLeftLinkHolder);
                } else {
                    chatLeftLinkHolder = (ChatLeftLinkHolderView) view.getTag();
                }
                chatLeftLinkHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftLinkHolder.refresh();
                break;
            case TYPE_RIGHT_LINK_ITEM:
                ChatRightLinkHolderView chatRightLinkHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_linkshare_item, null);
                    chatRightLinkHolder = new ChatRightLinkHolderView(context, view);
                    view.setTag(chatRightLinkHolder);
                } else {
                    chatRightLinkHolder = (ChatRightLinkHolderView) view.getTag();
                }
                chatRightLinkHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightLinkHolder.setResendListener(this.mResendListener);
                chatRightLinkHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightLinkHolder.refresh();
                break;
            case TYPE_LEFT_SHARE_ITEM:
                ChatLeftShareHolderView chatLeftShareHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_share_item, null);
                    chatLeftShareHolder = new ChatLeftShareHolderView(context, view);
                    view.setTag(chatLeftShareHolder);
                } else {
                    chatLeftShareHolder = (ChatLeftShareHolderView) view.getTag();
                }
                chatLeftShareHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftShareHolder.refresh();
                break;
            case TYPE_RIGHT_SHARE_ITEM:
                ChatRightShareHolderView chatRightShareHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_share_item, null);
                    chatRightShareHolder = new ChatRightShareHolderView(context, view);
                    view.setTag(chatRightShareHolder);
                } else {
                    chatRightShareHolder = (ChatRightShareHolderView) view.getTag();
                }
                chatRightShareHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightShareHolder.setResendListener(this.mResendListener);
                chatRightShareHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightShareHolder.refresh();
                break;
            case TYPE_LEFT_CARD_ITEM:
                ChatLeftCardHolderView chatLeftCardHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_card_item, null);
                    chatLeftCardHolder = new ChatLeftCardHolderView(context, view);
                    view.setTag(chatLeftCardHolder);
                } else {
                    chatLeftCardHolder = (ChatLeftCardHolderView) view.getTag();
                }
                chatLeftCardHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftCardHolder.refresh();
                break;
            case TYPE_RIGHT_CARD_ITEM:
                ChatRightCardHolderView chatRightCardHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_card_item, null);
                    chatRightCardHolder = new ChatRightCardHolderView(context, view);
                    view.setTag(chatRightCardHolder);
                } else {
                    chatRightCardHolder = (ChatRightCardHolderView) view.getTag();
                }
                chatRightCardHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightCardHolder.setResendListener(this.mResendListener);
                chatRightCardHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightCardHolder.refresh();
                break;

            case TYPE_OFFICE_ACCOUNT_ITEM:
                ChatPublicAccountHolderView chatPublicAccountHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_business_no_item, null);
                    chatPublicAccountHolder = new ChatPublicAccountHolderView(context, view);
                    view.setTag(chatPublicAccountHolder);
                } else {
                    chatPublicAccountHolder = (ChatPublicAccountHolderView) view.getTag();
                }
                // News notices take the send time before the room, and they get neither the
                // office-account flag nor any callbacks.
                chatPublicAccountHolder.setmMessageUiVo(messageUiVo, preSendTime, mChatRoomVo);
                chatPublicAccountHolder.refresh();
                break;
            case TYPE_LEFT_APPSTORE_ITEM:
                ChatLeftAppStoreHolderView leftAppStoreHolderView = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_appstore_item, null);
                    leftAppStoreHolderView = new ChatLeftAppStoreHolderView(context, view);
                    view.setTag(leftAppStoreHolderView);
                } else {
                    leftAppStoreHolderView = (ChatLeftAppStoreHolderView) view.getTag();
                }
                leftAppStoreHolderView.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                leftAppStoreHolderView.refresh();
                break;
            case TYPE_RIGHT_APPSTORE_ITEM:
                ChatRightAppStoreHolderView rightAppStoreHolderView = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_appstore_item, null);
                    rightAppStoreHolderView = new ChatRightAppStoreHolderView(context, view);
                    view.setTag(rightAppStoreHolderView);
                } else {
                    rightAppStoreHolderView = (ChatRightAppStoreHolderView) view.getTag();
                }
                rightAppStoreHolderView.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                rightAppStoreHolderView.setResendListener(this.mResendListener);
                rightAppStoreHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                rightAppStoreHolderView.refresh();
                break;
            case TYPE_LEFT_LOCATION_ITEM:
                ChatLeftMapHolderView chatLeftMapHolderView = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_map_item, null);
                    chatLeftMapHolderView = new ChatLeftMapHolderView(context, view);
                    view.setTag(chatLeftMapHolderView);
                } else {
                    chatLeftMapHolderView = (ChatLeftMapHolderView) view.getTag();
                }
                chatLeftMapHolderView.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftMapHolderView.setmChatAdapterOperate(mChatAdapterOperate);
                chatLeftMapHolderView.refresh();
                break;
            case TYPE_RIGHT_LOCATION_ITEM:
                ChatRightMapHolderView chatRightMapHolderView = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_map_item, null);
                    chatRightMapHolderView = new ChatRightMapHolderView(context, view);
                    view.setTag(chatRightMapHolderView);
                } else {
                    chatRightMapHolderView = (ChatRightMapHolderView) view.getTag();
                }
                chatRightMapHolderView.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightMapHolderView.setResendListener(this.mResendListener);
                chatRightMapHolderView.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightMapHolderView.refresh();
                break;
            case TYPE_LEFT_REDPACKET_ITEM:
                ChatLeftRedPacketHolderView chatLeftRedPacketHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_left_redpacket_item, null);
                    chatLeftRedPacketHolder = new ChatLeftRedPacketHolderView(context, view);
                    view.setTag(chatLeftRedPacketHolder);
                } else {
                    chatLeftRedPacketHolder = (ChatLeftRedPacketHolderView) view.getTag();
                }
                chatLeftRedPacketHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime, isOfficeAccount);
                chatLeftRedPacketHolder.refresh();
                break;
            case TYPE_RIGHT_REDPACKET_ITEM:
                ChatRightRedPacketHolderView chatRightRedPacketHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_right_redpacket_item, null);
                    chatRightRedPacketHolder = new ChatRightRedPacketHolderView(context, view);
                    view.setTag(chatRightRedPacketHolder);
                } else {
                    chatRightRedPacketHolder = (ChatRightRedPacketHolderView) view.getTag();
                }
                chatRightRedPacketHolder.setmMessageUiVo(messageUiVo, mChatRoomVo, preSendTime);
                chatRightRedPacketHolder.setResendListener(this.mResendListener);
                chatRightRedPacketHolder.setmChatAdapterOperate(mChatAdapterOperate, handler);
                chatRightRedPacketHolder.refresh();
                break;

            case TYPE_TEMPLATE_TEXT_ITEM:
                ChatTemplateTextHolderView chatTemplateTextHolderView = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_template_text_item, null);
                    chatTemplateTextHolderView = new ChatTemplateTextHolderView(context, view);
                    view.setTag(chatTemplateTextHolderView);
                } else {
                    chatTemplateTextHolderView = (ChatTemplateTextHolderView) view.getTag();
                }
                // Template rows read the room's creator id, so mChatRoomVo must be non-null
                // whenever such a message is shown.
                chatTemplateTextHolderView.setmMessageUiVo(messageUiVo, preSendTime, mChatRoomVo.getCreaterId());
                chatTemplateTextHolderView.refresh();
                break;

            case TYPE_TEMPLATE_RICHTEXT_ITEM:
                ChatTemplateImageHolderView chatTemplateImageHolderView = null;
                if (view == null) {
                    // Shares the public-account layout with TYPE_OFFICE_ACCOUNT_ITEM but uses a
                    // different holder. The two codes are separate view types, so a view tagged
                    // with one holder is never recycled into the other case.
                    view = inflater.inflate(R.layout.message_chat_business_no_item, null);
                    chatTemplateImageHolderView = new ChatTemplateImageHolderView(context, view);
                    view.setTag(chatTemplateImageHolderView);
                } else {
                    chatTemplateImageHolderView = (ChatTemplateImageHolderView) view.getTag();
                }
                chatTemplateImageHolderView.setmMessageUiVo(messageUiVo, preSendTime, mChatRoomVo.getCreaterId());
                chatTemplateImageHolderView.refresh();
                break;

            case TYPE_UNKNOW_ITEM:
                ChatUnknowHolderView chatUnknowHolderView = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.message_chat_unknown_item, null);
                    chatUnknowHolderView = new ChatUnknowHolderView(view);
                    view.setTag(chatUnknowHolderView);
                } else {
                    chatUnknowHolderView = (ChatUnknowHolderView) view.getTag();
                }
                chatUnknowHolderView.refresh(messageUiVo);

            default:
                break;
        }
        return view;
    }

    /**
     * 判断网络加载文件
     *
     * @param attachId
     */
    private void downloadFile(String messageId, String chatId, String attachId, String fileName, String path,
                              String md5) {
        // Opens a file attachment by trying, in order, the message's recorded local path, then the
        // copy in the download folder, and only then the network. A local copy is used only when
        // its MD5 equals the message's md5, so a partial or replaced file is downloaded again.
        String targetPath;
        String targetFileMD5;
        File tempFile = null;
        // getLocalFileName keeps only the last segment of the name. So "docs/report.pdf" is saved
        // as report.pdf directly under the download folder, and a name of ".." is replaced by the
        // attach id.
        targetPath = FilePathUtil.getInstance().getFilePath() + getLocalFileName(fileName, attachId);
        if (!TextUtils.isEmpty(path)) {
            tempFile = new File(path);
        }
        // A blank path skips straight to the download-folder check.
        if (tempFile != null && tempFile.exists()) {
            targetFileMD5 = MD5Util.getFileMD5(tempFile);
            if (TextUtils.equals(targetFileMD5, md5)) {
                JQBaseOpenFileUtil.openFileByJQReader(context, tempFile.getAbsolutePath(), fileName, true);
                return;
            }
        }

        File temFile = new File(targetPath);
        if (temFile.exists()) {
            targetFileMD5 = MD5Util.getFileMD5(temFile);
            if (TextUtils.equals(targetFileMD5, md5)) {
                JQBaseOpenFileUtil.openFileByJQReader(context, temFile.getAbsolutePath(), fileName, true);
                return;
            }
        }

        // Without a connection only a toast is shown, and no task, observer or dialog is created.
        if (NetWorkUtil.isNetworkConnected(context)) {
            final ResourceTask task = new ResourceTask();
            task.setAdded(new Date());
            task.setMessageId(messageId);
            task.setChatId(chatId);
            task.setTempAttachId(attachId);
            task.setSourceFilePath(targetPath);
            task.setMethod(ResourceTaskMethod.DOWNLOAD);
            task.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));
            task.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
            //添加动作监听
            ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
            //显示加载框
            DialogUtil.getInstance().showProgressDialog(context);
            // Cancelling the dialog removes the observer that was registered just above for this
            // attach id and message id.
            DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ResourceMessageSubject.getInstance().removeObserver(attachId, messageId, ChatAdapter.this);
                }
            });

            // The observer and the dialog are both in place before the download is started.
            ICResourceControl.getInstance().download(chatId, task);
        } else {
            Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 取文件名的最后一段，使下载文件保存在下载目录内
     */
    private static String getLocalFileName(String fileName, String attachId) {
        // Null input returns null. File.getName() keeps the text after the last separator:
        // "a/b/c.txt" gives c.txt, "a/b/" gives b, and "" gives "". An empty result, ".", or ".."
        // falls back to the attach id.
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return attachId;
        }
        return name;
    }

    /*****************
     * 消息列表中一些数据的缓存
     *****************/
    private void setTextViewText(MessageUiVo item, final TextView textView, boolean isCtexSpanClickEnabled) {
        // Builds, caches and shows the styled text for one message. The SpannableString is built
        // only the first time a message id is seen: keyword highlight when a keyword is set,
        // emotion images when brackets appear, then clickable coloured @-mentions. Later calls
        // reuse it, so a keyword set after a message was cached does not restyle that message. The
        // links in the shown text are then rewrapped as MessageSpanURL spans.
        String content = item.getContent();
        List<ContactVo> atUsers = null;
        // For @-mention commands, the user list is read from the raw content before
        // getFormatUserToName rewrites it. The mention search below then runs on the rewritten
        // text.
        if (item.getCommandType() != null) {
            if (item.getCommandType().getVlaue() == CommandEntityType.CHATING_AT.getValue()) {
                atUsers = BaseUtil.getFormatContentToUserList(content);
                content = BaseUtil.getFormatUserToName(content);
            }
        }
        // Empty content leaves the TextView untouched, so a recycled view keeps whatever text it
        // showed before.
        if (!TextUtils.isEmpty(content)) {
            String messageId = item.getMessageId();
            // Entries are keyed by message id only, so every later bind of the same message reuses
            // the same spans.
            SpannableString ss = (SpannableString) mMsgCacheMap.get(messageId);
            if (ss == null) {
                String keyWord = getKeyWord();
                if (!TextUtils.isEmpty(keyWord)) {
                    ss = EmotionUtil.getInstance().getTextStringHightLight(content, keyWord);
                } else {
                    ss = new SpannableString(content);
                }
                // Emotion conversion runs only when both [ and ] appear somewhere in the content.
                if (content.contains("[") && content.contains("]")) {
                    ss = EmotionUtil.getInstance().convertSpannableStringToEmotion(context, ss, EmotionType.MESSAGE_LIST);
                }
                if (atUsers != null) {
                    for (int i = 0; i < atUsers.size(); i++) {
                        ContactVo contactinfo = atUsers.get(i);
                        // Each mention is matched as @ plus the name plus a space, and the end
                        // index adds 2 for the @ and the space. With the name Ann in "hi @Ann ok",
                        // the match starts at 3 and ends at 3+3+2=8, covering "@Ann ". The search
                        // then resumes at 8, so every repeat of the mention gets its own spans.
                        String str = "@" + contactinfo.getContactName() + " ";
                        int starIndex = content.indexOf(str);
                        while (starIndex > -1) {
                            int endindex = starIndex + contactinfo.getContactName().length() + 2;
                            if (starIndex > -1) {
                                // The empty first argument lines up with spanClick's empty-url
                                // branch, which treats the object as a ContactVo, and a ContactVo
                                // is what is passed here.
                                ss.setSpan(new WCSpanableStringOnClick("", contactinfo, spanClick), starIndex, endindex,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss.setSpan(new ForegroundColorSpan(hightColor), starIndex, endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            int preindex = endindex;
                            starIndex = content.indexOf(str, preindex);
                        }
                    }
                }
                mMsgCacheMap.put(messageId, ss);
            }
            // The message is stored as the view's tag, so the tag always refers to the last
            // message bound to this TextView.
            textView.setTag(item);
            textView.setText(ss, TextView.BufferType.SPANNABLE);
            // 把html文本中的url网站转成spanable
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                // Rebuilds the text with each URLSpan replaced by a MessageSpanURL over the same
                // range. clearSpans strips every span from the copy, including highlight, emotion
                // and mention spans. The copy is applied unless the text contains both [ and ], so
                // text with emotions keeps its original spans, while other text keeps only the
                // link spans.
                int end = text.length();
                Spannable sp = (Spannable) textView.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();// should clear old spans
                if (urls != null && urls.length > 0) {
                    for (URLSpan url : urls) {
                        MessageSpanURL myURLSpan = new MessageSpanURL(context, url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (!text.toString().contains("[") || !text.toString().contains("]")) {
                        textView.setText(style);
                    }
                    // The fixed link colour is set only when at least one URL span exists and link
                    // clicks are not enabled for this call.
                    if (!isCtexSpanClickEnabled) {
                        textView.setLinkTextColor(Color.parseColor("#1ae8f0"));

                    }
                }
            }
        }
    }

    /**
     * An empty keyword means no highlighting. It is read only when a message's text is first
     * built.
     */
    private String keyWord = "";

    /**
     * Colour for @-mention text, loaded in the constructor from R.color.text_high_deep_color.
     */
    private int hightColor;

    public String getKeyWord() {
        return keyWord;
    }

    /**
     * Neither clears mMsgCacheMap nor refreshes, so messages already cached keep their old
     * highlighting.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public void notifyMessage(ResourceMessage msg) {
        ResourceTaskMethod method = msg.getMethod();
        if (msg.isSuccess()) {
            String messageId = msg.getMessageId();
            String attachId = msg.getTempAttachId();
            if (method.equals(ResourceTaskMethod.DOWNLOAD)) {
                ResourceMessageSubject.getInstance().removeObserver(attachId, messageId);
                // The cancel listener set in downloadFile is cleared before the shared dialog is
                // closed.
                DialogUtil.getInstance().setOnCancelListener(null);
                DialogUtil.getInstance().cancelProgressDialog();
                // The path comes from the task's source file path, which downloadFile set to the
                // target in the download folder.
                File file = new File(msg.getSourceFilePath());
                JQBaseOpenFileUtil.openFileByJQReader(context, file.getAbsolutePath(),
                        JQFileUtil.getFileName(file.getAbsolutePath()), true);
            }
        } else {
            DialogUtil.getInstance().setOnCancelListener(null);
            DialogUtil.getInstance().cancelProgressDialog();
        }
    }


    /**
     * 获取点击的图片在整个列表中的位置
     *
     * @param messageUiId 点击的图片的id
     * @param photoBeans  图片列表
     * @return
     */
    public int getPicOrVideoPosition(String messageUiId, ArrayList<BasePhotoBean> photoBeans) {
        // Matches by message id, and TextUtils.equals accepts null on either side. It returns 0
        // when nothing matches, the same as a match at the first entry.
        int position = 0;
        for (int j = 0; j < photoBeans.size(); j++) {
            BasePhotoBean beans = photoBeans.get(j);
            if (TextUtils.equals(messageUiId, beans.messageId)) {
                position = j;
                break;
            }
        }
        return position;
    }

    /**
     * 点击图片查看大图显示的图片集合
     *
     * @param messageUiList
     * @return
     */
    public ArrayList<BasePhotoBean> getImageAndVideoList(List<MessageUiVo> messageUiList) {
        // Collects images and videos that have an attach id, in list order, so the indexes line up
        // with getPicOrVideoPosition. Images use the plain download URL as the thumbnail and the
        // "org" variant as the full picture. Videos use the "scale" variant as the thumbnail and
        // the plain URL as the video itself. Attachments of any other type are skipped.
        ArrayList<BasePhotoBean> list = new ArrayList<BasePhotoBean>();
        for (MessageUiVo vo : messageUiList) {
            String attachId = vo.getAttachId();
            if (!TextUtils.isEmpty(attachId)) {
                BasePhotoBean photoBean = new BasePhotoBean();
                photoBean.userName = vo.getSenderName();
                photoBean.userId = vo.getSenderId();
                photoBean.attachId = attachId;
                photoBean.name = vo.getFileName();
                photoBean.fileSize = vo.getFileSize();
                photoBean.messageId = vo.getMessageId();
                MimeType mimeType = vo.getMimeType();
                if (MimeType.IMAGE.equals(mimeType)) {
                    photoBean.isNetResource = true;
                    photoBean.thumUrl = ConfigUtil.getInst().getDownloadUrl(photoBean.attachId);
                    photoBean.url = ConfigUtil.getInst().getDownloadUrl(photoBean.attachId, "org");
                    list.add(photoBean);
                } else if (MimeType.VIDEO.equals(mimeType)) {
                    photoBean.isVideo = true;
                    photoBean.isNetResource = true;
                    photoBean.thumUrl = ConfigUtil.getInst().getDownloadUrl(photoBean.attachId, "scale");
                    photoBean.url = ConfigUtil.getInst().getDownloadUrl(photoBean.attachId);
                    list.add(photoBean);
                }
            }
        }
        return list;
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the adapter. A -1 message must carry a row view in obj. An UPLOADLISTS message
     * must carry a list position in arg1.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // The context is cast to Activity, so the adapter must be built with an
                    // Activity context for this path.
                    if (context != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // msg.obj must be a row view whose erricon child carries the
                                    // message id as its tag.
                                    View view = (View) msg.obj;
                                    View ivErr = view.findViewById(R.id.erricon);
                                    String messageId = (String) ivErr.getTag();
                                    if (messageUiList.isEmpty() || messageUiList == null) {
                                        return;
                                    }
                                    for (int i = 0; i < messageUiList.size(); i++) {
                                        String tempId = messageUiList.get(i).getMessageId();
                                        if (TextUtils.equals(tempId, messageId)) {
                                            int vlaue = messageUiList.get(i).getSendStatus().getVlaue();
                                            // Only messages still SENDING are marked failed, both
                                            // in memory and in the database. Messages already sent
                                            // or already failed are left alone, and every entry
                                            // with that id is checked.
                                            if (vlaue == SendStatus.SENDING.getVlaue()) {
                                                // 仍在发送中的消息，状态改为发送失败
                                                messageUiList.get(i).setSendStatus(SendStatus.SEND_FAIL);
                                                MessageDBUtil.getInstance().updateSendMessage(messageId, 0L,
                                                        SendEntityStatus.SEND_FAIL);
                                            }
                                        }
                                    }
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                case UPLOADLISTS:
                    // Unlike -1, this marks the message at arg1 failed whatever its current
                    // status, in memory only with no database update. arg1 must be a valid index
                    // into messageUiList.
                    int position = msg.arg1;
                    messageUiList.get(position).setSendStatus(SendStatus.SEND_FAIL);
                    ChatAdapter.this.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes pending -1 messages, nulls the handler, and empties and nulls the text cache. Call
     * it only once the list is finished. Afterwards getView hands holders a null handler, and
     * setTextViewText must not run because the cache map is null.
     */
    public void clearHandler() {
        if (handler != null) {
            handler.removeMessages(-1);
            handler = null;
        }
        if (mMsgCacheMap != null) {
            mMsgCacheMap.clear();
        }
        mMsgCacheMap = null;
    }


    /**
     * Click handler for the spans built in setTextViewText. An empty url is a mention: the object
     * is taken as a ContactVo, and its id goes as "userid" to the app's contact-detail action. Any
     * exception from this, such as no activity matching the action, is caught and printed. A
     * non-empty url is opened as a web page.
     */
    public void initSpanClick() {
        spanClick = new WCSpanClick() {

            @Override
            public void spannableStringClick(String url, Object object) {
                if (TextUtils.isEmpty(url)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                        intent.putExtra("userid", "" + ((ContactVo) object).getContactId());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    // When the app store controller exists, the object must be a String, which is
                    // passed through as the extra for the web view plugin intent. Otherwise the
                    // plain WebViewActivity is launched.
                    if (ICContext.getInstance().getAppStoreController() != null) {
                        String extra = (String) object;
                        Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(context,
                                url, "", extra, "4", "");
                        context.startActivity(intent);

                    } else {
                        WebViewActivity.launch(context, url);

                    }
                }

            }
        };
    }

}
