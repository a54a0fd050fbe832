/*
 * Renders MoreMenuItemBean entries as grid cells with a name and an icon. The icon is resolved at
 * run time from a drawable resource name, and the text color comes from an optional color string.
 * Bad values are absorbed: an unparsable color leaves the current text color, and an unknown icon
 * name skips setting the image.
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
 * 图标展示,不带展示
 */
public class BaseGridMenuAdapter extends BaseAdapter {
    private List<MoreMenuItemBean> dataList = new ArrayList<MoreMenuItemBean>();
    private Context context;
    private LayoutInflater mInflater;

    public BaseGridMenuAdapter(Context context, List<MoreMenuItemBean> list) {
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
            convertView = mInflater.inflate(R.layout.popuwindow_base_gridmenu_item, null);
            holde = new ViewHolde();
            holde.mItemName = (TextView)convertView.findViewById(R.id.menu_name_tv);
            holde.mItemIcon =(ImageView) convertView.findViewById(R.id.menu_icon_iv);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        holde.mItemName.setText(getItem(position).name);
        // Color.parseColor accepts forms like "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException otherwise; the empty catch swallows that, so the cell keeps its
        // current color.
        if(!TextUtils.isEmpty(getItem(position).textColor)){//设置字体颜色
            try{
                int color=Color.parseColor(getItem(position).textColor);
                holde.mItemName.setTextColor(color);
            }catch (Exception e){}
        }
        int resID = 0;
        if (!TextUtils.isEmpty(getItem(position).iconIdName)) {
            try {
                // A fully qualified "package:drawable/name" string needs no separate type or
                // package arguments, hence the two nulls. With iconIdName menu_share the lookup
                // text is the app package followed by ":drawable/menu_share".
                resID = context.getResources().getIdentifier(context.getPackageName() +":drawable/"+ getItem(position).iconIdName,null,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Zero is getIdentifier's not-found result and also the starting value when no icon name
        // was given, so both cases skip setImageResource.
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
