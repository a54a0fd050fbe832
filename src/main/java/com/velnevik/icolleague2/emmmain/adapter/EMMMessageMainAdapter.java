package com.velnevik.icolleague2.emmmain.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.message.entity.MessageCard;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.List;

/**
 * EMM 消息列表：按时间排序（每条消息）或按应用分类（每个应用一行）。
 * 未读的行 item 类型为 1，侧滑菜单带“已读”按钮；已读的行类型为 0。
 */
public class EMMMessageMainAdapter extends BaseAdapter {

    public static final String SORT_BY_TIME = "msg_sort_by_time";
    public static final String SORT_BY_APP = "msg_sort_by_app";

    private Context mContext;
    private List<MessageCard> mDataList;
    private String mSortType;

    /**
     * @param type "0" 按时间排序，"1" 按应用分类
     */
    public EMMMessageMainAdapter(Context context, List<MessageCard> dataList, String type) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mSortType = "1".equals(type) ? SORT_BY_APP : SORT_BY_TIME;
    }

    public void setMsgSortType(String sortType) {
        this.mSortType = sortType;
    }

    public boolean isSortByTime() {
        return !SORT_BY_APP.equals(mSortType);
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public MessageCard getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isUnread(getItem(position)) ? 1 : 0;
    }

    private static boolean isUnread(MessageCard card) {
        // readstatus 为 "t" 表示已读
        return !"t".equals(card.getReadstatus());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            int padding = DisplayUtil.dip2px(mContext, 12);
            item.setPadding(padding, padding, padding, padding);
            item.setBackgroundColor(Color.WHITE);

            LinearLayout top = new LinearLayout(mContext);
            top.setOrientation(LinearLayout.HORIZONTAL);
            holder.titleTv = new TextView(mContext);
            holder.titleTv.setSingleLine(true);
            holder.titleTv.setEllipsize(TextUtils.TruncateAt.END);
            holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            top.addView(holder.titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.timeTv = new TextView(mContext);
            holder.timeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            top.addView(holder.timeTv);
            item.addView(top);

            holder.contentTv = new TextView(mContext);
            holder.contentTv.setSingleLine(true);
            holder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
            holder.contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            item.addView(holder.contentTv);
            convertView = item;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageCard card = getItem(position);
        holder.titleTv.setText(card.getTitle());
        holder.titleTv.setTypeface(null, isUnread(card) ? Typeface.BOLD : Typeface.NORMAL);
        holder.timeTv.setText(card.getSendtime());
        holder.contentTv.setText(card.getContent());
        return convertView;
    }

    static class ViewHolder {
        TextView titleTv;
        TextView timeTv;
        TextView contentTv;
    }
}
