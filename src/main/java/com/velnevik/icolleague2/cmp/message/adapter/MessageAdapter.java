/*
 * Binds a list of chat rooms to rows that show an avatar, a title, a last-message preview, a time,
 * an unread badge and pinned and highlight markers. getView runs for each visible row and fills a
 * cached ViewHolder through three helpers: one picks the avatar source by chat type, one builds
 * the preview text, and one sets the send-failure icon. The room list is shared with the caller by
 * reference, so changes made through remove() are also seen by the caller. The highlight index and
 * the online-status map are set from outside and read during binding.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.util.MessageSendUtil;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ListView adapter for the chat room list; pinned rooms (isTop() > 0) get their own view type.
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced by the constructor argument, so this initial list is only kept if nothing else is
     * assigned.
     */
    private List<ChatRoomUiVo> chatRoomList = new ArrayList<>();
    private DisplayImageOptions options;
    /**
     * Position of the selected row; -1 matches no row, so nothing is highlighted.
     */
    private int hightLightIndex = -1;
    private Gson mGson;
    /**
     * Red color used for the draft label and the @-mention label in previews.
     */
    private int spannableStringColor;
    private Map<String, String> onlineStatus;

    public MessageAdapter(Context context, List<ChatRoomUiVo> chatRoomList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.chatRoomList = chatRoomList;
        mGson = new Gson();

        // The default avatar is shown while loading, when the URL is empty and when loading fails;
        // images are cached in memory and on disk.
        int defaultUrl = R.drawable.base_default_header_img;
        options = new DisplayImageOptions.Builder().showImageOnLoading(defaultUrl)
                .showImageForEmptyUri(defaultUrl).showImageOnFail(defaultUrl)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        spannableStringColor = this.context.getResources().getColor(R.color.message_red_color);
    }

    /**
     * Stores the status map and redraws every row.
     */
    public void setOnlineStatus(Map<String, String> onlineStatus) {
        this.onlineStatus = onlineStatus;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw the list; call notifyDataSetChanged afterwards so the highlight and dividers
     * are updated.
     */
    public void setHightLightIndex(int hightLightIndex) {
        this.hightLightIndex = hightLightIndex;
    }

    public int getHightLightIndex() {
        return hightLightIndex;
    }

    /**
     * Removes the room from the shared list and redraws; the highlight index is not shifted, so it
     * may now point at the row that moved into that slot.
     */
    public void remove(int index) {
        chatRoomList.remove(index);
        int last = hightLightIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView assume the list is not null.
        return chatRoomList == null ? 0 : chatRoomList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatRoomList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 1 for pinned rooms and 0 otherwise. Positions outside the list fall back to 0.
     * ListView recycles rows only within the same type, so pinned and unpinned rows never reuse
     * each other's views.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < getCount()) {
            ChatRoomUiVo vo = chatRoomList.get(position);
            if (vo.isTop() > 0) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Must match the two values returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Inflates the row and caches its child views on first use, then rebinds every field. The
     * rebinding matters because a recycled row still holds the previous room's text and
     * visibility.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_message_item, null);
            holder = new ViewHolder();
            holder.headPicIv = (RoundedImageView) convertView.findViewById(R.id.message_fragment_header_pic_iv);
            holder.redDocIv = (ImageView) convertView.findViewById(R.id.message_fragment_newmessage_iv);
            holder.disturb = (ImageView) convertView.findViewById(R.id.chat_room_disturb_iv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.message_fragment_content_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.message_fragment_time_tv);
            // 初始化主题
            holder.titleTv = (TextView) convertView.findViewById(R.id.message_fragment_title_tv);
            // 人员状态
            holder.mStatusTv = (TextView) convertView.findViewById(R.id.message_fragment_status_tv);
            // 初始化消息数量
            holder.numberTv = (TextView) convertView.findViewById(R.id.message_fragment_newmessage_tv);
            // 消息呗选中标记
            holder.itemHighlightIv = (ImageView) convertView.findViewById(R.id.item_iv);
            // 头像左下角的置顶图标
            holder.topIv = (ImageView) convertView.findViewById(R.id.top_iv);
            // 红色背景的置顶图标
            holder.topIv2 = (RoundedImageView) convertView.findViewById(R.id.top_iv2);

            // The holder is stored as the tag so findViewById runs only once per inflated row.
            holder.itemLine = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception thrown while binding is printed and the row is returned as it is, so
        // fields after the failing step keep what the recycled view last showed.
        try {
            ChatRoomUiVo vo = chatRoomList.get(position);
            //初始化消息时间
            if (vo.getSendTime() < 11111L) {
                // Send times below 11111 leave the time blank; other times are formatted by
                // DateUtil.getChatTime.
                holder.timeTv.setText("");
            } else {
                holder.timeTv.setText(DateUtil.getChatTime(vo.getSendTime()));
            }
            int noticeCount = vo.getNoticeCount();
            boolean isDistrub = vo.isUnDisturb();
            // The status text is always cleared here; onlineStatus is not applied to this view.
            holder.mStatusTv.setText("");

            // 主题
            holder.titleTv.setText(vo.getTitle());
            // 头像
            setHeaderPicIv(vo, holder.headPicIv);
            // 内容
            setMsgContent(vo, holder.contentTv);
            // 状态
            setMsgSendStatus(vo, holder.contentTv);

            // The badge and red dot start hidden and only the branches below show them, so a
            // recycled row never keeps an old badge.
            holder.numberTv.setText("");
            holder.redDocIv.setVisibility(View.GONE);
            holder.numberTv.setVisibility(View.GONE);

            // Do-not-disturb rooms show the mute icon and use a different badge background.
            if (isDistrub) {
                holder.numberTv.setBackgroundResource(R.drawable.shape_conner_num_disturb_bg);
                holder.disturb.setVisibility(View.VISIBLE);
            } else {
                holder.numberTv.setBackgroundResource(R.drawable.shape_conner_num_bg);
                holder.disturb.setVisibility(View.GONE);
            }

            // If the red-dot type is not "-1" and the count is not -1, the numeric badge is used;
            // otherwise a plain red dot is shown. For example, 150 shows "99+" in 8dp text, 7
            // shows "7" in 10dp text, and 0 shows nothing.
            if (!TextUtils.equals(vo.getRedDotType(), "-1")
                    && noticeCount != -1) {
                if (noticeCount > 99) {
                    holder.numberTv.setText("99+");
                    holder.numberTv.setTextSize(DisplayUtil.px2sp(context, DisplayUtil.dip2px(context, 8)));
                    holder.numberTv.setVisibility(View.VISIBLE);
                } else if (noticeCount > 0) {
                    holder.numberTv.setText(noticeCount + "");
                    holder.numberTv.setTextSize(DisplayUtil.px2sp(context, DisplayUtil.dip2px(context, 10)));
                    holder.numberTv.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when the red-dot type is "-1" or the count is -1.
                holder.redDocIv.setVisibility(View.VISIBLE);
            }

            // Reset to the unselected state before applying the highlight rules.
            holder.itemHighlightIv.setVisibility(View.GONE);
            holder.itemLine.setVisibility(View.VISIBLE);

            // A selected pinned row swaps the small pin under the avatar for the red-background
            // pin; an unselected pinned row shows only the small pin.
            if (position == hightLightIndex) {
                // item被选中
                holder.topIv.setVisibility(View.GONE);
                if (vo.isTop() > 0) {
                    holder.topIv2.setVisibility(View.VISIBLE);
                } else {
                    holder.topIv2.setVisibility(View.GONE);
                }

            } else {
                //item未被选中
                holder.topIv2.setVisibility(View.GONE);
                if (vo.isTop() > 0) {
                    holder.topIv.setVisibility(View.VISIBLE);
                } else {
                    holder.topIv.setVisibility(View.GONE);
                }
            }

            // The divider is hidden both above and below the selected row. With hightLightIndex 3,
            // row 2 hides its line because the next row is selected, and row 3 hides its line and
            // shows the highlight marker. Every other row shows its line.
            if (position < getCount() - 1 && position + 1 == hightLightIndex) {
                //下一个item被选中
                holder.itemLine.setVisibility(View.GONE);
            } else {
                if (position == hightLightIndex) {
                    holder.itemHighlightIv.setVisibility(View.VISIBLE);
                    holder.itemLine.setVisibility(View.GONE);
                } else {
                    holder.itemHighlightIv.setVisibility(View.GONE);
                    holder.itemLine.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Picks the avatar source by chat type. Private chats load the contact avatar by creator id.
     * Colleague, discuss and department chats load the group avatar by chat id. Subscribe chats
     * load the public-number avatar by creator id. Any other type uses a drawable whose name is
     * taken from headPicPath.
     */
    private void setHeaderPicIv(ChatRoomUiVo vo, RoundedImageView headPicIv) {
        if (vo.getChatType().equals(ChatType.PRIVATE)) { //私发
            // 联系人头像处理，根据账号
            String headPicUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(vo.getCreaterId());
            ImageLoader.getInstance().displayImage(headPicUrl, headPicIv, options);
        } else if (vo.getChatType().equals(ChatType.COLLEAGUE) || vo.getChatType().equals(ChatType.DISCUSS) || vo.getChatType().equals(ChatType.DEPART)) {//会议讨论组和 部门讨论组 同事圈
            //处理群组头像
            String headPicUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(vo.getChatId());
            ImageLoader.getInstance().displayImage(headPicUrl, headPicIv, options);
        } else if (vo.getChatType().equals(ChatType.SUBSCRIBE)) {
            // 公共号
            String headPicUrl = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(vo.getCreaterId());
            ImageLoader.getInstance().displayImage(headPicUrl, headPicIv, options);
        } else {
            // getIdentifier returns 0 when no drawable has that name, which falls back to the
            // default avatar.
            try {
                int resourceid = context.getResources()
                        .getIdentifier(context.getPackageName() + ":drawable/" + vo.getHeadPicPath(), null, null);
                if (resourceid > 0) {
                    headPicIv.setImageResource(resourceid);
                } else {
                    headPicIv.setImageResource(R.drawable.base_default_header_img);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the preview text. A draft is shown unless there is both an @-message id and a
     * positive unread count, so an unread mention takes priority over the draft. Otherwise the
     * text depends on the chat type: app, WC, third-party and EMM chats show the raw content;
     * system chats show the display text parsed from JSON; every other type shows a media
     * placeholder or the text, with the sender prefix and an optional red @ label.
     */
    private void setMsgContent(ChatRoomUiVo vo, TextView contentTv) {
        String draft = vo.getDraftContent();
        StringBuffer sb = new StringBuffer();
        String content = vo.getContent();
        content = BaseUtil.getFormatUserToName(content);
        // Here the condition is true, so the draft is shown as a bracketed draft label followed by
        // the draft text.
        if (!TextUtils.isEmpty(draft) && (TextUtils.isEmpty(vo.getChatAtMessageId()) || vo.getNoticeCount() <= 0)){
            String draftStr = "[" + context.getString(R.string.base_label_draft) + "]" + draft;
            // The cast requires convertStringToSpannable to return a SpannableString; any other
            // type throws, and getView's catch handles the exception.
            SpannableString spannableString = (SpannableString) EmotionUtil.getInstance().convertStringToSpannable(context, draftStr, EmotionType.CHAT_LIST);
            // Colors characters 1 and 2, the first two after the opening bracket, whatever the
            // length of the label.
            spannableString.setSpan(new ForegroundColorSpan(spannableStringColor), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTv.setText(spannableString);
        } else {
            // Media messages become a bracketed placeholder such as the image label; expand-text
            // messages are converted by MessageSendUtil; plain text is used as it is, with null
            // becoming empty.
            MimeType mimeType = vo.getMimeType();
            if (mimeType == MimeType.AUDIO) {
                sb.append("[" + context.getString(R.string.base_label_audio) + "]");
            } else if (mimeType == MimeType.IMAGE) {
                sb.append("[" + context.getString(R.string.base_label_image) + "]");
            } else if (mimeType == MimeType.APPLICATION) {
                sb.append("[" + context.getString(R.string.base_label_file) + "]");
            } else if (mimeType == MimeType.VIDEO) {
                sb.append("[" + context.getString(R.string.base_label_vedio) + "]");
            } else if (mimeType == MimeType.LOCATION) {
                sb.append("[" + context.getString(R.string.base_label_location) + "]");
            } else if (mimeType == MimeType.EXPANDTEXT) {
                sb.append(MessageSendUtil.getInstance().getStringFromExpandMessage(context, content));
            } else {
                sb.append(content == null ? "" : content);
            }

            // Chat types are compared by getVlaue() rather than by identity. These four types skip
            // the placeholder built above and show the formatted raw content.
            if (vo.getChatType().getVlaue() == ChatType.APP.getVlaue()
                    || vo.getChatType().getVlaue() == ChatType.WC.getVlaue()
                    || vo.getChatType().getVlaue() == ChatType.THIRT_ALL.getVlaue()
                    || vo.getChatType().getVlaue() == ChatType.EMM_MSG.getVlaue()) {
                contentTv.setText(content);
            } else if (vo.getChatType().getVlaue() == ChatType.SYS.getVlaue()) {
                // If the content does not parse as JSON, getMessageIndicationBean returns null and
                // the raw content is shown instead.
                try {
                    MessageIndicationBean indication = getMessageIndicationBean(content);
                    if (indication != null) {
                        contentTv.setText(indication.getDisp());
                    } else {
                        contentTv.setText(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    contentTv.setText(content);
                }
            } else {
                // In non-private chats the sender name is added when the preview does not already
                // contain it. For example, sender "Ann" with preview "[Image]" becomes
                // "Ann:[Image]".
                content = sb.toString();
                if (!TextUtils.isEmpty(vo.getSenderName()) && vo.getChatType() != ChatType.PRIVATE && !TextUtils.isEmpty(sb.toString()) && sb.toString().indexOf(vo.getSenderName()) == -1) {
                    content = vo.getSenderName() + ":" + sb.toString();
                }
                String start = "";
                boolean isRed = false;

                // The @ label is added only when there is an @-message id and the unread count is
                // above 0.
                if (!TextUtils.isEmpty(vo.getChatAtMessageId()) && vo.getNoticeCount() > 0) {
                    start = "[" + context.getString(R.string.base_label_at) + "]";
                    isRed = true;
                }

                // When the @ label is present, the first five characters (0 to 4) are colored red.
                int indexColorEnd = isRed ? 5 : 0;
                content = start + content;
                // User references are formatted again here because the sender name and the @ label
                // were added after the first formatting.
                content = BaseUtil.getFormatUserToName(content);
                SpannableString spannableStr = EmotionUtil.getInstance()
                        .convertStringToSpannableString(context, content, EmotionType.CHAT_LIST);
                if (isRed) {
                    spannableStr.setSpan(new ForegroundColorSpan(spannableStringColor), 0, indexColorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentTv.setText(spannableStr);
            }
        }
    }

    /**
     * Shows the send-failure icon to the left of the preview, or clears it for any other status so
     * a recycled row does not keep it.
     */
    private void setMsgSendStatus(ChatRoomUiVo vo, TextView contentTv) {
        SendStatus sendStatus = vo.getSendStatus();
        if (SendStatus.SEND_FAIL == sendStatus) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.chat_msg_send_fail);
            // Bounds are set to the drawable's minimum size because setCompoundDrawables draws
            // nothing for a drawable without bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            contentTv.setCompoundDrawables(drawable, null, null, null);
        } else {
            contentTv.setCompoundDrawables(null, null, null, null);
        }
    }


    /**
     * Child views of one row, found once at inflation and reused each time the row is recycled.
     */
    class ViewHolder {
        RoundedImageView headPicIv;
        ImageView redDocIv;
        ImageView disturb;
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
        TextView numberTv;
        TextView mStatusTv;
        ImageView topIv, itemHighlightIv;
        View itemLine;
        RoundedImageView topIv2;
    }

    /**
     * Returns null for empty content or for content Gson fails to parse as a
     * MessageIndicationBean.
     */
    private MessageIndicationBean getMessageIndicationBean(String content) {
        if (TextUtils.isEmpty(content))
            return null;
        MessageIndicationBean indication;
        try {
            indication = mGson.fromJson(content, MessageIndicationBean.class);
        } catch (Exception e) {
            indication = null;
        }
        return indication;
    }
}
