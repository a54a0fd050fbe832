/*
 * Fills a list with one outlined, rounded text row per ContactVo, showing its department. Each
 * row's TextView is cached in a CatalogueHolder stored as the view tag, so recycled rows skip the
 * lookup. Each bind restyles the row from two cached app-data colour values and then sets the
 * text. The list is held by reference, so the owner must call notifyDataSetChanged after changing
 * it.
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
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.List;

public class ChoiceDeptAdapter  extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;
    /**
     * May be null: getCount then reports zero rows, so getItem is only reached for positions below
     * that count.
     */
    private List<ContactVo> allContactsList;

    public ChoiceDeptAdapter(Context context, List<ContactVo> list) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.allContactsList = list;
    }

    @Override
    public int getCount() {
        return allContactsList != null ? allContactsList.size() : 0;
    }

    @Override
    public ContactVo getItem(int position) {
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
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is attached through setTag for later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_chose_dept_item,
                    null);
            catalogueHolder = new CatalogueHolder();
            catalogueHolder.itemContactDep = (TextView) convertView
                    .findViewById(R.id.item_contact_dept);
            convertView.setTag(catalogueHolder);
        } else {
            catalogueHolder = (CatalogueHolder) convertView.getTag();
        }
        try {
            // Both keys must hold non-empty values before any styling is applied; otherwise the
            // row keeps the background and text colour its layout or an earlier bind gave it.
            String ic_contact_tabbar_nor_color_color = CacheUtil.getInstance().getAppData("ic_contact_tabbar_nor_color");
            String ic_contact_tabbar_sel_color_color = CacheUtil.getInstance().getAppData("ic_contact_tabbar_sel_color");
            // View.setBackground(Drawable) exists only from API 16 (JELLY_BEAN), hence the version
            // gate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if ((!TextUtils.isEmpty(ic_contact_tabbar_nor_color_color)) && (!TextUtils.isEmpty(ic_contact_tabbar_sel_color_color))) {
                    // Only the selected-colour value is parsed; it drives both the outline and the
                    // text colour, while the other key is only tested for being non-empty.
                    int nor_color = Color.parseColor(ic_contact_tabbar_sel_color_color);
                    int stroke = DisplayUtil.dip2px(context, 1);
                    int radius = DisplayUtil.dip2px(context, 10);
                    GradientDrawable gd = new GradientDrawable();//创建drawable
                    // The eight values are x/y radius pairs for the four corners, so equal values
                    // give uniform rounding.
                    gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                    gd.setStroke(stroke, nor_color);
                    catalogueHolder.itemContactDep.setBackground(gd);
                    catalogueHolder.itemContactDep.setTextColor(nor_color);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try so the department name appears even when styling fails.
        String dep_name = getItem(position).department;
        catalogueHolder.itemContactDep.setText(dep_name);
        return convertView;
    }

    public static class CatalogueHolder {
        public TextView itemContactDep;
    }

}
