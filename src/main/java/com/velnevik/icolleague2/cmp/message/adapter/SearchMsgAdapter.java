/*
 * Binds chat-search results to list rows. Each MsgIndexRecord gets a title, an avatar and a time,
 * plus either a count of matching records or its matched text with the hit ranges tinted in the
 * highlight color. getView first works out the usable width of the content line and stores it in
 * the shared descTextViewWidth field. The inner ItemViewHolder's needCutText then reads that field
 * to decide whether the first hit would run past the right edge. If it would, getView drops
 * leading characters, adds "...", and shifts every hit range by the same offset before setting
 * spans.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.cmp.message.service.bean.MsgIndexRecord;
import com.velnevik.icolleague2.cmp.message.service.bean.RecordHitInfo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MsgIndexRecord> messageUiVos;
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Recomputed at the start of every getView call, before needCutText runs. needCutText reads it
     * through the enclosing adapter instance, so it always sees the width for the row being bound.
     */
    protected int descTextViewWidth;
    private String title;
    protected int spannableStringColor;
    protected String chatId;
    /**
     * Its length of 3 is charged twice: once against the width budget, and once in the character
     * offset applied to the spans of a shortened text.
     */
    private final static String PREFIX = "...";

    /**
     * A null list is replaced by an empty one, so getCount and getItem never need the list itself
     * to be non-null.
     */
    public SearchMsgAdapter(Context mContext, List<MsgIndexRecord> messageUiVos) {
        if (messageUiVos != null) {
            this.messageUiVos = messageUiVos;
        }
        else {
            this.messageUiVos = new ArrayList<>();
        }
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int defalutImg = R.drawable.base_default_header_img;
        // The default header image covers loading, an empty URI and a failed load; loaded avatars
        // are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(defalutImg)
                .showImageForEmptyUri(defalutImg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(defalutImg)
                .build();
        // Read once here and reused for every span getView creates.
        spannableStringColor = mContext.getResources().getColor(R.color.text_high_color);
    }

    public SearchMsgAdapter(Context context, List<MsgIndexRecord> list, String chatId) {
        this(context, list);
        this.chatId = chatId;
    }

    @Override
    public int getCount() {
        return messageUiVos != null ? messageUiVos.size() : 0;
    }

    @Override
    public MsgIndexRecord getItem(int position) {
        // Returns null for a position past the end, and getView skips binding when that happens.
        return messageUiVos != null && messageUiVos.size() > position ? messageUiVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_search_child_item, null, false);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.searchHeadImg = (RoundedImageView) convertView.findViewById(R.id.search_headImg);
            itemViewHolder.searchTitle = (TextView) convertView.findViewById(R.id.search_title);
            itemViewHolder.searchTips = (TextView) convertView.findViewById(R.id.search_item_tips);
            itemViewHolder.searchContent = (TextView) convertView.findViewById(R.id.search_content);
            itemViewHolder.searchTimetv = (TextView) convertView.findViewById(R.id.search_time_tv);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        // 可用宽度 = 屏幕宽度 - 左侧留白 - 前缀宽度
        descTextViewWidth=(int)(DisplayUtil.getWidthPixel(mContext)- DisplayUtil.dip2px(mContext,78)-DataUtil.getTextWidth(PREFIX,itemViewHolder.searchContent.getTextSize()));
        // Any exception while binding is only printed, so the row keeps whatever text its recycled
        // views already held.
        try {
            MsgIndexRecord messageUiVo = getItem(position);
            if (messageUiVo != null) {
                itemViewHolder.searchTitle.setText(messageUiVo.title);
                // A record that stands for several matches shows only their count, and the time
                // view is hidden.
                if (messageUiVo.count > 1) {
                    itemViewHolder.searchContent.setText(messageUiVo.count + "条相关的聊天记录");
                    itemViewHolder.searchTimetv.setVisibility(View.GONE);
                } else {
                    String content = messageUiVo.text;
                    itemViewHolder.searchTimetv.setVisibility(View.VISIBLE);
                    List<RecordHitInfo> recordHitInfos = messageUiVo.recordHitInfos;
                    if (recordHitInfos != null && !recordHitInfos.isEmpty()) {
                        int start = recordHitInfos.get(0).start;
                        // Hit ends are inclusive. For example, start 40 and end 44 give length 5,
                        // so needCutText measures the text up to index 45.
                        int length = recordHitInfos.get(0).end - recordHitInfos.get(0).start + 1;
                        // Slot 0 holds a Boolean and slot 1 an autoboxed int; the casts below
                        // depend on that order.
                        Object[] contentCutObjs = itemViewHolder.needCutText(itemViewHolder.searchContent, content, start, length);
                        Boolean needCut = (Boolean) contentCutObjs[0];
                        int cutIndex = (int) contentCutObjs[1];
                        int offset = 0;
                        if (needCut) {//需要截取
                            // cutIndex is how many characters to keep before the hit. With start
                            // 40 and cutIndex 10, the text resumes at index 30 and offset is 27,
                            // so the hit lands at 40 − 27 = 13, which is 3 prefix characters plus
                            // 10 kept ones.
                            int newStart = start - cutIndex;
                            content = PREFIX + content.substring(newStart);
                            //偏移
                            offset = newStart - PREFIX.length();
                        }
                        // 转换为spanableString
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        SpannableString spannableString = new SpannableString(content);
                        for (RecordHitInfo recordHitInfo : recordHitInfos) {
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(spannableStringColor);
                            // Every hit is shifted by the same offset, so hits after the first
                            // stay aligned. The end gets +1 because spans take an exclusive end
                            // while hit ends are inclusive.
                            spannableString.setSpan(foregroundColorSpan, recordHitInfo.start - offset,
                                    recordHitInfo.end + 1 - offset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        ssb.append(spannableString);
                        itemViewHolder.searchContent.setText(ssb);
                    } else {
                        itemViewHolder.searchContent.setText(content);
                    }

                }
                // Set in both branches, even though it stays hidden for multi-match rows.
                itemViewHolder.searchTimetv.setText(DateUtil.getChatTime(messageUiVo.time));

                String headUrl = messageUiVo.headerUrl;
                ImageLoader.getInstance().displayImage(headUrl, itemViewHolder.searchHeadImg, options);
                itemViewHolder.searchTitle.setText(messageUiVo.title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Non-static so that needCutText can read the adapter's descTextViewWidth.
     */
    public class ItemViewHolder {
        public ImageView searchHeadImg;
        public TextView searchTitle;
        public TextView searchTips;
        public TextView searchContent;
        public TextView searchTimetv;

        /**
         * Measures text[0, start + length) and compares it with descTextViewWidth. If it is at
         * least that wide, the method estimates how many characters fit using the average glyph
         * width. It returns {needCut, cutIndex}, where cutIndex is the number of characters kept
         * before the hit. Example: a 600px budget and 100 characters measuring 1000px give an
         * average of 10px. That allows 60 characters, so cutIndex = 60 − 3 − 5 = 52.
         */
        private Object[] needCutText(TextView textView,String text, int start, int ength) {
            int end = start + ength;
            String temp = text.substring(0, end);
            // 获取字体宽度
            float textSize = textView.getTextSize();
            float textWidth = DataUtil.getTextWidth(temp, textSize);
            // 计算每个字的平均宽度
            float lenWidth = textWidth * 1.0f / end;
            Boolean needCut = false;
            int cutIndex = 0;
            // Because countNum can never exceed end, cutIndex stays at most start − 3. The
            // substring start below therefore stays non-negative.
            if (textWidth >= descTextViewWidth) {
                needCut = true;
                // 计算一页可以显示的字数
                int countNum = (int) (descTextViewWidth * 1.0f / lenWidth);
                //计算需要截取的下标偏移
                cutIndex = countNum - PREFIX.length() - ength;
                // A hit wider than the budget yields a negative count, which is clamped so the
                // shortened text starts exactly at the hit.
                cutIndex = cutIndex >= 0 ? cutIndex : 0;
                //重新计算字符串
                String newText=PREFIX + text.substring(start - cutIndex, end);
                //计算新字符串的宽度
                if (cutIndex > 0) {
                    // Corrects the average-width estimate with a real measurement of the
                    // "..."-prefixed text, using the view's own paint.
                    float contentWidth=textView.getPaint().measureText(newText);
                    if (contentWidth > descTextViewWidth) {
                        // Converts the pixel overflow back into characters, and one more is
                        // dropped. Example: if 60 characters measure 650px against 600px, 50 /
                        // 10.83 gives 4, so cutIndex becomes 52 − 4 − 1 = 47.
                        countNum = (int) ((contentWidth - descTextViewWidth) / (contentWidth/ newText.length()));
                        cutIndex = cutIndex - countNum-1;
                    }
                    cutIndex = cutIndex >= 0 ? cutIndex : 0;
                }
            }
            return new Object[]{needCut, cutIndex};
        }

        /**
         * Highlights every hit on the whole text without shortening it, reading the highlight
         * color from resources for each span.
         */
        public final void display(TextView descTextView, String text, List<RecordHitInfo> recordHitInfos) {
            if (recordHitInfos != null && !recordHitInfos.isEmpty()) {
                // 转换为spanableString
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                SpannableString spannableString = new SpannableString(text);
                for (RecordHitInfo recordHitInfo : recordHitInfos) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                            descTextView.getResources().getColor(R.color.text_high_color));
                    spannableString.setSpan(foregroundColorSpan, recordHitInfo.start, recordHitInfo.end + 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ssb.append(spannableString);
                descTextView.setText(ssb);
            } else {
                descTextView.setText(text);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
