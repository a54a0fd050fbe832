/*
 * Lists chat messages matched by a search, one row per MessageUiVo, showing sender name, a text
 * summary, send time and sender avatar. getView turns each message into display text according to
 * its MIME type: bracketed labels for media, fields read from JSON for extended text, and the
 * formatted content otherwise. That text passes through emotion conversion, and matches of the
 * keyword set through setmKeyword are highlighted in a resource color. Neither setter refreshes
 * the list, so callers must trigger a data-set refresh after changing the keyword or messages.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchChatLogAdapter extends BaseAdapter {
    /**
     * May be null when the constructor receives null. getCount then reports zero rows.
     */
    private List<MessageUiVo> messageUiVos;
    private Context context;
    /**
     * Resolved once from resources in the constructor and passed to the highlighter for keyword
     * spans.
     */
    private int spannableStringColor;
    private LayoutInflater inflater;

    public SearchChatLogAdapter(Context context, List<MessageUiVo> messageUiVos) {
        this.messageUiVos = messageUiVos;
        this.context = context;
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        spannableStringColor = context.getResources().getColor(R.color.text_high_color);
    }

    /**
     * An empty or null keyword turns highlighting off. The new keyword shows only after the list
     * rebinds.
     */
    public void setmKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    private String mKeyword;

    /**
     * A null argument becomes an empty list, so later rebinds show no rows.
     */
    public void setMessageUiVos(List<MessageUiVo> messageUiVos) {
        if (null != messageUiVos)
            this.messageUiVos = messageUiVos;
        else
            this.messageUiVos = new ArrayList<MessageUiVo>();
    }

    /**
     * Static holder with final references to a row's four views. It is built once per inflated row
     * through create and kept as the view's tag.
     */
    private static class ItemViewHolder {

        public final RoundedImageView searchHeadImg;
        public final TextView searchTitle;
        public final TextView searchContent;
        public final TextView searchTimetv;

        private ItemViewHolder(
                RoundedImageView searchHeadImg,
                TextView searchTitle,
                TextView searchContent,
                TextView searchTimetv) {
            this.searchHeadImg = searchHeadImg;
            this.searchTitle = searchTitle;
            this.searchContent = searchContent;
            this.searchTimetv = searchTimetv;
        }

        public static ItemViewHolder create(View view) {
            RoundedImageView searchHeadImg = (RoundedImageView) view.findViewById(R.id.search_headImg);
            TextView searchTitle = (TextView) view.findViewById(R.id.search_title);
            TextView searchContent = (TextView) view.findViewById(R.id.search_content);
            TextView searchTimetv = (TextView) view.findViewById(R.id.search_time_tv);
            return new ItemViewHolder(searchHeadImg, searchTitle, searchContent, searchTimetv);
        }
    }

    @Override
    public int getCount() {
        return null != messageUiVos ? messageUiVos.size() : 0;
    }

    @Override
    public MessageUiVo getItem(int position) {
        return null != messageUiVos ? messageUiVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (null == convertView) {
            // Inflated without attaching to a parent. The ListView adds the returned view itself.
            convertView = inflater.inflate(R.layout.chat_search_chat_log_item, null, false);
            holder = ItemViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Any exception during binding is printed and the row is still returned. Fields not yet
        // set in this pass keep what they held before.
        try {
            MessageUiVo messageUiVo = getItem(position);
            holder.searchTitle.setText(messageUiVo.getSenderName());

            StringBuffer searchChatContent = new StringBuffer();
            // User mentions in the raw content are formatted first. The extended-text branch below
            // reads its JSON fields from this formatted string.
            String content = BaseUtil.getFormatUserToName(messageUiVo.getContent());

            MimeType mimeType = messageUiVo.getMimeType();
            // Media types become a bracketed localized label. For example, an image message shows
            // "[" + image label + "]" and never its content.
            if (mimeType == MimeType.AUDIO) {
                /* 语音 */
                searchChatContent.append("[" + context.getString(R.string.base_label_audio) + "]");
            } else if (mimeType == MimeType.IMAGE) {
                /* 图片 */
                searchChatContent.append("[" + context.getString(R.string.base_label_image) + "]");
            } else if (mimeType == MimeType.APPLICATION) {
                /* 文件 包含 文件，文档，ppt, execel,*/
                searchChatContent.append("[" + context.getString(R.string.base_label_file) + "]");
            } else if (mimeType == MimeType.VIDEO) {
                /* 视频*/
                searchChatContent.append("[" + context.getString(R.string.base_label_vedio) + "]");
            } else if (mimeType == MimeType.LOCATION) {
                String mapUrl = context.getString(R.string.base_label_location);
                searchChatContent.append("[" + mapUrl + "]");
            } else if (mimeType == MimeType.EXPANDTEXT) {
                //扩展文本
                String contentType = MessageServiceUtil.getStringFromJson(content, "type");
                // The JSON "type" field picks the summary. For appstore, "data" supplies leftDes
                // and title: leftDes "Approval" with title "Leave" gives "[Approval]Leave". Share
                // types give "[" + share label + "]" + title. News gives the summary read with the
                // array helper. Only template_text and template_richtext produce text among
                // template types. Unmatched types leave the summary empty.
                if ("xiaoyu".equals(contentType)) {
                    searchChatContent.append("[" + context.getString(R.string.base_label_meeting) + "]");
                } else if ("appstore".equals(contentType)) {
                    String mData = MessageServiceUtil.getStringFromJson(content, "data");
                    String mTitle = MessageServiceUtil.getStringFromJson(mData, "title");
                    String mLeftDescriber = MessageServiceUtil.getStringFromJson(mData, "leftDes");
                    searchChatContent.append("[" + mLeftDescriber + "]" + mTitle);
                } else if ("wcShare".equals(contentType)) {
                    String mData = MessageServiceUtil.getStringFromJson(content, "data");
                    String mTitle = MessageServiceUtil.getStringFromJson(mData, "title");
                    searchChatContent.append("[" + context.getString(R.string.base_label_share) + "]" + mTitle);
                } else if ("webShare".equals(contentType)) {
                    String mData = MessageServiceUtil.getStringFromJson(content, "data");
                    String mTitle = MessageServiceUtil.getStringFromJson(mData, "title");
                    searchChatContent.append("[" + context.getString(R.string.base_label_share) + "]" + mTitle);
                } else if ("news".equals(contentType)) {//新闻
                    String mData = MessageServiceUtil.getStringFromJson(content, "data");
                    String summary = MessageServiceUtil.getStringFromJsonArray(mData, "summary");
                    searchChatContent.append(summary);
                } else if (contentType.startsWith("template")) {//模版消息
                    if (contentType.equals("template_text")) {//文本消息
                        String mData = MessageServiceUtil.getStringFromJson(content, "data");
                        String textTitle = MessageServiceUtil.getStringFromJson(mData, "title");
                        searchChatContent.append("[" + textTitle + "]");
                    } else if (contentType.equals("template_richtext")) {//图文消息
                        String mData = MessageServiceUtil.getStringFromJson(content, "data");
                        String richtextTitle = MessageServiceUtil.getStringFromJsonArray(mData, "title");
                        searchChatContent.append("[" + richtextTitle + "]");
                    }
                } else if (contentType.equals("card")) {
                    searchChatContent.append(context.getString(R.string.base_label_share_card));
                }
            } else {
                // Every other MIME type shows the formatted content, with null shown as an empty
                // string.
                searchChatContent.append(content == null ? "" : content);
            }

            // Without a keyword, the text is darker and has no highlight. With one, the base color
            // is lighter and matches stand out. Both paths convert emotion codes into spans first.
            if (TextUtils.isEmpty(mKeyword)) {
                SpannableString ss = EmotionUtil.getInstance().convertStringToSpannableString(context, searchChatContent.toString(), EmotionType.CHAT_LIST);
                holder.searchContent.setTextColor(Color.parseColor("#333333"));
                holder.searchContent.setSingleLine(false);
                holder.searchContent.setText(ss);
            } else {
                SpannableString spannableString = EmotionUtil.getInstance().convertStringToSpannableString(context, searchChatContent.toString(),
                        EmotionType.CHAT_LIST);
                // Matches are located in the plain string and the spans are applied onto the
                // emotion-converted spannable built from that same string.
                SpannableString textStringHightLight = EmotionUtil.getInstance().getTextStringHightLight(searchChatContent.toString(), spannableString,
                        mKeyword, spannableStringColor);
                holder.searchContent.setTextColor(Color.parseColor("#999999"));
                holder.searchContent.setText(textStringHightLight);
                holder.searchContent.setSingleLine(false);
            }

            holder.searchTimetv.setText(TimeUtil.getChatTime(messageUiVo.getSendTime()));

            String imageUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(messageUiVo.getSenderId());
            int defaultFaceImage = R.drawable.base_default_header_img;
            // Options are rebuilt on each bind. The default header image covers loading, an empty
            // URL and a failed load, so a recycled row does not keep the previous sender's face.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultFaceImage)
                    .showImageForEmptyUri(defaultFaceImage)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(defaultFaceImage).build();
            ImageLoader.getInstance().displayImage(imageUrl, holder.searchHeadImg, defaultOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
