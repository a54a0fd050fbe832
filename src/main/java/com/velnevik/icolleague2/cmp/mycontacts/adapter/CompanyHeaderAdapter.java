/*
 * Shows one row per CompanyListBean with its title and, unless hidden by manifest flags, its total
 * count in parentheses. Each row has two text views: the last row shows the second one with the
 * selected colour, and every other row shows the first one with the normal colour. setStyle draws
 * a rounded outline on the row layout and tints the visible text, using two colour values read
 * from cached app data. If either value is empty, rows keep their layout styling.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.CompanyListBean;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.List;

/**
 * 通讯录header适配器
 */

public class CompanyHeaderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * May be null, in which case getCount reports no rows.
     */
    private List<CompanyListBean> allContactsList;
    private final Context mContext;

    public CompanyHeaderAdapter(Context context, List<CompanyListBean> list) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        allContactsList = list;
    }

    @Override
    public int getCount() {
        return allContactsList != null ? allContactsList.size() : 0;
    }

    @Override
    public CompanyListBean getItem(int position) {
        return allContactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogueHolder catalogueHolder = null;
        // A new row caches both text views and the layout in its holder; recycled rows get them
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_company_header_item, null);
            catalogueHolder = new CatalogueHolder();
            catalogueHolder.itemContactDep = (TextView) convertView
                    .findViewById(R.id.item_contact_dep);
            catalogueHolder.itemContactDep2 = (TextView) convertView
                    .findViewById(R.id.item_contact_dep2);
            catalogueHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.header_layout);
            convertView.setTag(catalogueHolder);
        } else {
            catalogueHolder = (CatalogueHolder) convertView.getTag();
        }
        // The last position is treated as selected. With 3 items, position 2 shows itemContactDep2
        // in the selected colour and positions 0 and 1 show itemContactDep in the normal colour.
        // Each branch sets both visibilities because recycled views keep the previous state.
        if (position == getCount() - 1) {
            catalogueHolder.itemContactDep.setVisibility(View.GONE);
            catalogueHolder.itemContactDep2.setVisibility(View.VISIBLE);
            setStyle(catalogueHolder.itemLayout, catalogueHolder.itemContactDep2, true);
        } else {
            catalogueHolder.itemContactDep2.setVisibility(View.GONE);
            catalogueHolder.itemContactDep.setVisibility(View.VISIBLE);
            setStyle(catalogueHolder.itemLayout, catalogueHolder.itemContactDep, false);
        }
        String dep_name = getItem(position).title;
        // For example, a title "Sales" with total 12 becomes "Sales(12)" when both flags are
        // false.
        if (!AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN") && !AppManagerUtil.getBooleanMetaDataByKey(mContext, "HIDE_CONTACTS_NUM")) {
            dep_name = dep_name + "(" + getItem(position).total + ")";
        }
        // Both views get the same text, so whichever one is visible is correct.
        catalogueHolder.itemContactDep.setText(dep_name);
        catalogueHolder.itemContactDep2.setText(dep_name);
        return convertView;
    }

    /**
     * isSel picks the selected colour instead of the normal one. Both cached values must be
     * non-empty or nothing is changed.
     */
    private void setStyle(RelativeLayout layout, TextView textView, boolean isSel) {
        try {
            String ic_contact_tabbar_nor_color_color = CacheUtil.getInstance().getAppData("ic_contact_tabbar_nor_color");
            String ic_contact_tabbar_sel_color_color = CacheUtil.getInstance().getAppData("ic_contact_tabbar_sel_color");

            // View.setBackground(Drawable) needs API 16, hence the version gate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                if ((!TextUtils.isEmpty(ic_contact_tabbar_nor_color_color)) && (!TextUtils.isEmpty(ic_contact_tabbar_sel_color_color))) {
                    int nor_color = Color.parseColor(ic_contact_tabbar_nor_color_color);
                    if (isSel) {
                        nor_color =  Color.parseColor(ic_contact_tabbar_sel_color_color);
                    }
                    int stroke = DisplayUtil.dip2px(mContext, 1);
                    int radius = DisplayUtil.dip2px(mContext, 10);
                    GradientDrawable gd = new GradientDrawable();//创建drawable
                    // The eight values are x/y radius pairs for the four corners, all equal.
                    gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                    gd.setStroke(stroke, nor_color);
                    // The outline goes on the whole row layout, while the colour is applied only
                    // to the text view passed in.
                    layout.setBackground(gd);
                    textView.setTextColor(nor_color);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CatalogueHolder {
        public TextView itemContactDep2;
        public TextView itemContactDep;
        public RelativeLayout itemLayout;
    }
}
