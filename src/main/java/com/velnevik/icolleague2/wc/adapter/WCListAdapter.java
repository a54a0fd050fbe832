/*
 * Lists WCSelectBean entries by name. An entry with a positive wcId gets a detail button, plus a
 * lock icon after its name unless its permissionType is 1. Tapping the detail button logs a
 * "wcDetailAction" event and opens WCSettingInfoActivity for a result with request code 222,
 * passing the entry's id, name and permission type as extras. The context must be an Activity,
 * since it is cast to one to start the screen.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCSettingInfoActivity;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;

import java.util.ArrayList;
import java.util.List;

public class WCListAdapter extends BaseAdapter {
    /**
     * The empty list is replaced by the constructor's argument; getCount treats a null list as
     * empty.
     */
    private List<WCSelectBean> dataList = new ArrayList<>();

    private Context context;

    private LayoutInflater mInflater;

    public WCListAdapter(Context context, List<WCSelectBean> dataList) {
        this.context = context ;
        this.dataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setDataList(List<WCSelectBean> datas) {
        this.dataList = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public WCSelectBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolde vh ;
        if(convertView == null){
            vh = new ViewHolde();
            convertView = mInflater.inflate(R.layout.wc_list_item, null);
            vh.mWCName = (TextView) convertView.findViewById(R.id.wc_name_tv);
            vh.mWCDetail = (TextView) convertView.findViewById(R.id.wc_detail_iv);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolde)convertView.getTag();
        }
        // A wcId of zero or less marks an entry with no detail page, so it gets neither the button
        // nor the lock.
        if(getItem(position).wcId > 0){
            vh.mWCDetail.setVisibility(View.VISIBLE);
            if(getItem(position).permissionType != 1){
                Drawable drawable= context.getResources().getDrawable(R.drawable.wc_type_lock_nor);
                // setCompoundDrawables draws nothing without bounds, so the lock is given its own
                // minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                vh.mWCName.setCompoundDrawables(null, null, drawable, null);
            }else{
                // Cleared explicitly because a recycled row may still carry the lock from an
                // earlier entry.
                vh.mWCName.setCompoundDrawables(null, null, null, null);
            }
        }else {
            // Both the icon and the button are reset here for the same reason, since this view may
            // have shown an entry with a wcId.
            vh.mWCName.setCompoundDrawables(null, null, null, null);
            vh.mWCDetail.setVisibility(View.GONE);
        }
        vh.mWCName.setText(getItem(position).wcName);
        vh.mWCDetail.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The item is fetched again at click time by the captured position, so the extras
                // reflect whatever the list holds at that position when tapped.
                ICActionLogUtil.getInstance().addActionLogBykey("wcListPageAction", "wcDetailAction");
                Intent intent = new Intent(context, WCSettingInfoActivity.class);
                intent.putExtra("wcId", getItem(position).wcId);
                intent.putExtra("wcName", getItem(position).wcName);
                intent.putExtra("permissionType", getItem(position).permissionType);
                ((Activity) context).startActivityForResult(intent, 222);
            }
        });
        return convertView;
    }
    
    class ViewHolde{
        public TextView mWCName;
        public TextView mWCDetail;
    }
}
