/*
 * Feeds a list view with group rows, each showing the group name and one action button whose label
 * and background follow the row's isJoin value. A lock icon is drawn after the name when a group
 * with a positive wcId has a permissionType other than 1. Button taps are not handled here: each
 * one passes the row position to the WCAdapterItemOperate set through the setter, and nothing
 * happens while that callback is null. setDataList swaps the backing list and redraws, and rows
 * reuse inflated views through a holder stored in the view tag.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有群组列表显示Adapter
 *
 */
public class WCAllListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, which may be null; getCount
     * treats null as an empty list.
     */
    private List<WCSelectBean> dataList = new ArrayList<WCSelectBean>();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Optional callback that receives the position of a tapped button; it can be set or replaced
     * after construction.
     */
    private WCAdapterItemOperate wcAdapterItemOperate;

    public WCAllListAdapter(Context context, List<WCSelectBean> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setWcAdapterItemOperate(WCAdapterItemOperate wcAdapterItemOperate) {
        this.wcAdapterItemOperate = wcAdapterItemOperate;
    }

    /**
     * Keeps the caller's list reference and notifies the view so visible rows are rebound at once.
     */
    public void setDataList(List<WCSelectBean> dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are never called on it.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public WCSelectBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        // Inflate only when no recycled view is offered; the holder goes in the tag so later binds
        // skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wc_list_item, null);
            holde = new ViewHolde();

            holde.mWCName = (TextView) convertView.findViewById(R.id.wc_name_tv);
            holde.mWCDetail = (TextView) convertView.findViewById(R.id.wc_detail_iv);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        final WCSelectBean chatBean = getItem(position);
        // Both branches clear or set the compound drawable explicitly, because a recycled view may
        // still carry the lock icon from the row it showed before.
        if (chatBean.wcId > 0) {
            holde.mWCDetail.setVisibility(View.VISIBLE);
            if (chatBean.permissionType != 1) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.wc_type_lock_nor);
                // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
                // minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holde.mWCName.setCompoundDrawables(null, null, drawable, null);
            } else {
                holde.mWCName.setCompoundDrawables(null, null, null, null);
            }
        } else {
            holde.mWCName.setCompoundDrawables(null, null, null, null);
            holde.mWCDetail.setVisibility(View.GONE);
        }
        holde.mWCName.setText(chatBean.wcName);
        // A new listener is set on every bind so it captures this row's position and replaces the
        // one left by the previous row.
        holde.mWCDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wcAdapterItemOperate != null) {
                    wcAdapterItemOperate.operate(position);
                }
            }
        });
        holde.mWCDetail.setBackgroundResource(R.drawable.wc_wclist_quit_selector);
        // isJoin 0 shows the join label, 1 shows quit, and any other value, for example 2, shows
        // the join-again label; each case also sets its own background.
        if (chatBean.isJoin == 0) {
            holde.mWCDetail.setText(mContext.getResources().getString(R.string.wc_label_join_in));
            holde.mWCDetail.setBackgroundResource(R.drawable.shape_button_blue_selector);
        } else if (chatBean.isJoin == 1) {
            holde.mWCDetail.setText(mContext.getResources().getString(R.string.base_label_quit));
            holde.mWCDetail.setBackgroundResource(R.drawable.wc_wclist_quit_selector);
        } else {
            holde.mWCDetail.setText(mContext.getResources().getString(R.string.wc_label_join_in_again));
            holde.mWCDetail.setBackgroundResource(R.drawable.shape_button_blue_selector);
        }
        return convertView;
    }

    /**
     * One holder per inflated row, caching the two text views looked up once at inflate time.
     */
    class ViewHolde {
        TextView mWCName;
        TextView mWCDetail;
    }
}
