/*
 * Renders MoreMenuItemBean entries as menu rows with a name and an icon, inflated from
 * popuwindow_base_menu_item. Apart from that layout it binds rows the same way as the grid menu
 * adapter. The text color comes from an optional string and the icon from a drawable name resolved
 * at run time; a failure in either leaves the view's current value.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标展示,右边带展示
 *
 */
public class BaseMenuAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list; setDataList may swap it later, and a null list yields
     * zero rows.
     */
    private List<MoreMenuItemBean> dataList = new ArrayList<MoreMenuItemBean>();
    private Context context;
    private LayoutInflater mInflater;

    public BaseMenuAdapter(Context context, List<MoreMenuItemBean> list) {
        super();
        this.context = context;
        this.dataList = list;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * 更改数据源
     * @param list
     */
    public void setDataList(List<MoreMenuItemBean> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public MoreMenuItemBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if (convertView == null) {
            // Inflating with a null root means the layout's own root layout parameters are not
            // applied; the list assigns its own when the row is added.
            convertView = mInflater.inflate(R.layout.popuwindow_base_menu_item, null);
            holde = new ViewHolde();
            holde.mItemName = (TextView)convertView.findViewById(R.id.menu_name_tv);
            holde.mItemIcon =(ImageView) convertView.findViewById(R.id.menu_icon_iv);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        holde.mItemName.setText(getItem(position).name);
        // An empty or null color string skips parsing. A malformed one such as "red1" makes
        // parseColor throw, and the empty catch leaves the current color.
        if(!TextUtils.isEmpty(getItem(position).textColor)){//设置字体颜色
            try{
                int color=Color.parseColor(getItem(position).textColor);
                holde.mItemName.setTextColor(color);
            }catch (Exception e){}
        }
        int resID = 0;
        if (!TextUtils.isEmpty(getItem(position).iconIdName)) {
            try {
                // The "package:drawable/name" form lets getIdentifier resolve the name without
                // separate type and package arguments; a missing drawable yields 0 rather than an
                // exception.
                resID = context.getResources().getIdentifier(context.getPackageName() +":drawable/"+ getItem(position).iconIdName,null,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Zero covers both "no icon name given" and "no such drawable", so only a found resource
        // replaces the icon.
        if (resID!=0) {
            holde.mItemIcon.setImageResource(resID);
        }
        return convertView;
    }

    class ViewHolde {
        TextView mItemName;
        ImageView mItemIcon;
    }



}
