/*
 * Fills an expandable list of message search hits. Each group is an integer chat-type key, and its
 * children are the MsgIndexRecord list stored under that key in childArray. Unless isMore is set,
 * a group shows at most three children, and the third of them shows a tips view whose click is
 * passed to ItemOperate. A child shows either a match-count summary or the matched text. That text
 * is cut on the left and given a "..." prefix so the first hit fits across the screen, and then
 * every hit is coloured. getChildView recomputes descTextViewWidth before each bind, and
 * needCutText in the holder reads that value, so the two must run in that order.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.cmp.message.service.bean.MsgIndexRecord;
import com.velnevik.icolleague2.cmp.message.service.bean.RecordHitInfo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchGroupAdapter extends BaseExpandableListAdapter {

    /**
     * The code elsewhere subtracts 3 because this prefix is three characters long.
     */
    private static final String PREFIX = "...";
    private LayoutInflater inflater;
    private List<Integer> groupArray ;
    private Context mContext;
    private HashMap<Integer, ArrayList<MsgIndexRecord>> childArray;
    private ItemOperate mItemOperate;

    private DisplayImageOptions options;
    /**
     * This is written in getChildView and read by ItemViewHolder.needCutText.
     */
    protected int descTextViewWidth;
    protected int spannableStringColor;
    /**
     * When true, every child is shown and the tips view stays hidden.
     */
    private boolean isMore;

    public SearchGroupAdapter(List<Integer> groupArray, HashMap<Integer, ArrayList<MsgIndexRecord>> childArray,Context context,boolean isMore){
        this.groupArray = groupArray;
        this.childArray = childArray;
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mContext = context;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_default_header_img)
                .showImageForEmptyUri(R.drawable.base_default_header_img)
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.base_default_header_img).build();
        spannableStringColor = this.mContext.getResources().getColor(R.color.text_high_color);
        this.isMore = isMore;
    }

    public void setItemOperate(ItemOperate itemOperate){
        this.mItemOperate = itemOperate;
    }

    @Override
    public int getGroupCount() {
        return groupArray !=null?groupArray.size():0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key with no entry in childArray gives 0 children. For example, with 5 records and
        // isMore false, this returns 3.
        if(childArray.get(groupArray.get(groupPosition))!=null){
            if(isMore){
                return childArray.get(groupArray.get(groupPosition)).size();
            }
            return childArray.get(groupArray.get(groupPosition)).size() > 3?3:childArray.get(groupArray.get(groupPosition)).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    @Override
    public MsgIndexRecord getChild(int groupPosition, int childPosition) {
        return childArray.get(groupArray.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.message_search_parent_item,null,false);
            groupViewHolder = new  GroupViewHolder();
            groupViewHolder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        String title;
        // The title depends on which ChatType value the group key matches. A key that matches none
        // of them gets the fixed fallback text.
        if(ChatType.PRIVATE.getVlaue() == groupArray.get(groupPosition)){
            title = mContext.getString(R.string.message_label_search_private);
        }else if(ChatType.COLLEAGUE.getVlaue() == groupArray.get(groupPosition)||ChatType.DEPART.getVlaue() == groupArray.get(groupPosition)){
            title = mContext.getString(R.string.message_label_search_group);
        }else if(ChatType.DISCUSS.getVlaue() == groupArray.get(groupPosition)){
            title = mContext.getString(R.string.message_label_search_discuss);
        }else if(ChatType.COLLEAGUE.getVlaue() == groupArray.get(groupPosition)){
            title = mContext.getString(R.string.message_label_search_public);
        }else{
            title = "aaa";
        }
        groupViewHolder.groupTitle.setText(title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.chat_search_child_item,null,false);
            holder=new ItemViewHolder();
            holder.searchHeadImg = (RoundedImageView) convertView.findViewById(R.id.search_headImg);
            holder.searchTitle = (TextView)convertView.findViewById(R.id.search_title);
            holder.searchTips = (TextView)convertView.findViewById(R.id.search_item_tips);
            holder.searchContent =  (TextView)convertView.findViewById(R.id.search_content);
            holder.searchTimetv = (TextView)convertView.findViewById(R.id.search_time_tv);
            convertView.setTag(holder);
        }else{
            holder=(ItemViewHolder)convertView.getTag();
        }

        //设置展示的最大长度
        descTextViewWidth = (int) (DisplayUtil.getWidthPixel(mContext) - DisplayUtil.dip2px(mContext, 78)
                - DataUtil.getTextWidth(PREFIX, holder.searchContent.getTextSize()));
        // descTextViewWidth, set just above as the screen width minus 78 dp minus the width of
        // "...", has to be current before needCutText runs. Any exception during binding is
        // printed, and the row is returned as far as it got.
        try {
            MsgIndexRecord msgIndexRecord = getChild(groupPosition, childPosition);
            if(msgIndexRecord != null){
                holder.searchTitle.setText(msgIndexRecord.title);
                // Records that stand for several messages show a count instead of text, for
                // example count 4 gives "4条相关的聊天记录", and the time view is hidden.
                if(msgIndexRecord.count > 1){
                    holder.searchContent.setText(msgIndexRecord.count+"条相关的聊天记录");
                    holder.searchTimetv.setVisibility(View.GONE);
                }else{
                    String foreignString = msgIndexRecord.text;
                    holder.searchTimetv.setVisibility(View.VISIBLE);
                    List<RecordHitInfo> recordHitInfos = msgIndexRecord.recordHitInfos;
                    if(recordHitInfos != null && !recordHitInfos.isEmpty()) {
                            //因为使用的是匹配到的所有keyword进行遍历的,那么此处正常情况下不管使用了哪些keyword 矫正之后都首先是使此首个keyword在视野当中
                            //招到了第一个关键字
                        int start = recordHitInfos.get(0).start;
                        // The hit's end is inclusive, hence the + 1. For example, start 40 and end
                        // 43 give a length of 4.
                        int targetLength = recordHitInfos.get(0).end-recordHitInfos.get(0).start + 1;
                        // The result is a pair: [0] is a Boolean saying whether a cut is needed,
                        // and [1] is the number of characters to keep before the hit.
                        Object[] objects = holder.needCutText(holder.searchContent, foreignString, start, targetLength);
                        Boolean needLater = (Boolean) objects[0];
                        int shift = (int) objects[1];
                        int offset = 0;
                        if (needLater) { //截取查找显示
                            start -= shift;
                            foreignString = foreignString.substring(start);
                                //为截取设置 '...' 前缀
                            foreignString = PREFIX + foreignString;
                            // After the prefix is added, offset equals the cut point minus 3, so
                            // info.start - offset maps an index in the original text to an index
                            // in the shown string. For example, with start 40 and shift 10 the cut
                            // is at 30 and offset is 27, so the hit begins at 13, which is 3
                            // prefix characters plus 10 kept characters.
                            start -= 3;
                            // The offsets inside msgIndexRecord.recordHitInfos are left as they
                            // are; the cut is applied when the spans are set.
                            offset = start;
                        }
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                            //开始遍历设置需要被高亮的字符串
                        SpannableString spannableString = new SpannableString(foreignString);
                        for (RecordHitInfo info : recordHitInfos) {
                            // Each span runs from start to end + 1, both moved by offset. When no
                            // cut was made, offset stays 0.
                            spannableString.setSpan(new ForegroundColorSpan(spannableStringColor), info.start - offset, info.end - offset + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        stringBuilder.append(spannableString);
                        holder.searchContent.setText(stringBuilder);
                    }else{
                        holder.searchContent.setText(foreignString);
                    }

                }
                // The time is set even when the view is hidden, so a recycled row shows the right
                // time once it becomes visible again.
                holder.searchTimetv.setText(DateUtil.getChatTime(msgIndexRecord.time));
                ImageLoader.getInstance().displayImage(msgIndexRecord.headerUrl, holder.searchHeadImg, options);
                holder.searchTitle.setText(msgIndexRecord.title);
            }
            // The tips view appears only on the third child of a group that has more than three
            // records while isMore is false. The listener is set again on every bind, so it
            // carries this row's positions.
            if(childPosition == 2 && childArray.get(groupArray.get(groupPosition)).size() > 3 && !isMore){
                holder.searchTips.setVisibility(View.VISIBLE);
                holder.searchTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mItemOperate!=null){
                            mItemOperate.onItemClick(groupPosition,childPosition);
                        }

                    }
                });
            }else{
                holder.searchTips.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    private static class GroupViewHolder{
        public TextView groupTitle;
    }

    /**
     * This class is not static so that needCutText can read the adapter's descTextViewWidth.
     */
    public class ItemViewHolder {
        public ImageView searchHeadImg;
        public TextView searchTitle;
        public TextView searchContent;
        public TextView searchTimetv;
        public TextView searchTips;

        /**
         * It measures the text up to the end of the first hit. If that reaches the width limit, it
         * estimates the characters that fit from the average character width and subtracts 3 for
         * the prefix and the hit length. It then measures "..." plus the kept text plus the hit
         * and cuts back any overflow. For example, with mark 50, a width of 1000 px and a limit of
         * 600: the average is 20, so 30 characters fit and shift = 30 - 3 - 4 = 23. If that
         * 30-character string measures 640 px, shift drops by (int)(40 / 21.33) + 1 = 2, to 21.
         */
        private Object[] needCutText(TextView tv, String text, int start, int length) {
            int mark = start + length;
            float textWidth = DataUtil.getTextWidth(text.substring(0, mark), tv.getTextSize());
            int shift = 0;
            boolean need = false;
            //超过限制
            if (textWidth >= descTextViewWidth) {
                shift = (int) ((1.0f * descTextViewWidth / (textWidth * 1.0f / mark))) - 3 - length;
                need = true;
                shift = shift < 0 ? 0 : shift;
                String ss = PREFIX;
                ss += text.substring(start - shift, mark);

                if (shift > 0) {
                    float l = tv.getPaint().measureText(ss);
                    float k = l / ss.length();
                    if (l > descTextViewWidth) {
                        shift -= (int) ((l - descTextViewWidth) / k) + 1;
                    }
                    shift = shift < 0 ? 0 : shift;
                }
            }
            return new Object[]{need, shift};
        }

        /**
         * With null or empty hits the plain text is shown. Otherwise each hit is coloured on the
         * uncut text from start to end + 1, and the colour is looked up again for every hit.
         */
        public final void display(TextView tv, String text, List<RecordHitInfo> hitRegions) {
            if (hitRegions == null || hitRegions.isEmpty()) {
                tv.setText(text);
                return;
            }
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            SpannableString spannableString = new SpannableString(text);
            for (RecordHitInfo info : hitRegions) {
                spannableString.setSpan(new ForegroundColorSpan(tv.getResources().getColor(R.color.text_high_color)), info.start, info.end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            stringBuilder.append(spannableString);
            tv.setText(stringBuilder);
        }
    }

    /**
     * This is called when the tips view on a group's third child is clicked, and it receives that
     * child's group and child positions.
     */
    public interface ItemOperate{
            void onItemClick(int groupPosition,int childPosition);
    }
}
