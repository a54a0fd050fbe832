/*
 * Feeds a list of more-menu entries to a list widget, one row per MoreMenuItemBean. Each row shows
 * the entry's name, an optional text colour, and a drawable looked up by name. setmItems swaps in
 * a null-safe list without refreshing the view. getView recycles rows through a HolderView stored
 * in the view tag.
 */
package com.velnevik.base.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.base.ui.R;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础业务更多菜单adapter
 */
public class JQBaseMoreMenuItemAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<MoreMenuItemBean> mItems;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * A null list becomes an empty one, so mItems is never null. After replacing the list, callers
     * must call notifyDataSetChanged themselves.
     */
    public void setmItems(List<MoreMenuItemBean> mItems) {
        if(mItems == null) {
            this.mItems = new ArrayList<MoreMenuItemBean>();
        } else {
            this.mItems = mItems;
        }
        
    }

    public JQBaseMoreMenuItemAdapter(Context context,List<MoreMenuItemBean> items) {
        setmItems(items);
        this.mContext = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an entry's ID changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.jq_base_more_menu_item,null);
            holder = new HolderView();
            holder.imageView = (ImageView)convertView.findViewById(R.id.base_item_icon_iv);
            holder.nameTv = (TextView)convertView.findViewById(R.id.base_item_name_tv);
            holder.lineView = convertView.findViewById(R.id.diver_line);
            convertView.setTag(holder);
        } else {
            holder = (HolderView)convertView.getTag();
        }
        
        // Only the last row hides its divider: with 4 items, position 3 has none and positions 0
        // to 2 show one. Both branches set visibility because rows are recycled.
        if (position == mItems.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        
        MoreMenuItemBean itemBean = mItems.get(position);
        holder.nameTv.setText(itemBean.name);
        // textColor must be a form that Color.parseColor accepts, such as #RRGGBB; otherwise it
        // throws IllegalArgumentException, which is not caught here.
        if(!TextUtils.isEmpty(itemBean.textColor)){
            holder.nameTv.setTextColor(Color.parseColor(itemBean.textColor));
        }


        // Resolves a drawable by name: an iconIdName of 'ic_share' becomes
        // '<package>:drawable/ic_share'. getIdentifier returns 0 when no such drawable exists, and
        // the image is then not set.
        int iconResId = resources.getIdentifier(
                mContext.getPackageName() + ":drawable/" + itemBean.iconIdName
                , null, null);

        if (iconResId != 0) {
            try {
                holder.imageView.setImageResource(iconResId);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return convertView;
    }
    
    public class HolderView {
        public ImageView imageView;
        public TextView nameTv;
        public View lineView;
        
    }

}
