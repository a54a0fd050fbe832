/*
 * Fills the grid of extra input actions shown with the chat input. Each cell shows an item's title
 * and an icon built from its normal and selected icon names.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.initdata.ChatMoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A null list in the constructor leaves an empty list, so getCount and getView never see null
 * here.
 */
public class MoreAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private int currentPage;
    private List<ChatMoreItem> moreList = new ArrayList<>();

    public MoreAdapter(Context context, int currentPage, List<ChatMoreItem> moreList) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.currentPage = currentPage;
        if (moreList != null) {
            this.moreList = moreList;
        }
    }

    @Override
    public int getCount() {
        return moreList == null ? 0 : moreList.size();
    }

    @Override
    public ChatMoreItem getItem(int position) {
        return moreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_input_more_grid_item, null, false);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.more_iv_icon);
            holder.nameTv = (TextView) convertView.findViewById(R.id.more_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatMoreItem item = moreList.get(position);
        holder.nameTv.setText(item.title);
        // BitmapUtil builds a drawable that switches between the normal and selected icons by view
        // state.
        StateListDrawable selectedStateListDrawable = BitmapUtil.getStateListDrawable(mContext, item.norIconName, item.selIconName);
        holder.iconIv.setImageDrawable(selectedStateListDrawable);
        return convertView;
    }

    /**
     * Caches each grid cell's icon and name views when the cell is inflated.
     */
    public static class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
    }
}
