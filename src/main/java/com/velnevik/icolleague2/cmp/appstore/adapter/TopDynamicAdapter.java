/*
 * Shows TopItem entries as small tiles with an unread count, a title, an icon and a background,
 * both pictures taken from app drawables named by the item. setData installs the list as given and
 * redraws. getView reads the item at each position and reuses rows through a holder kept in the
 * view's tag. Each tile's background width is a third of the screen width left after a 40 dp
 * margin: if getWidthPixel returns 1080 and dip2px returns 120, tiles are 320 px wide.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.TopItem;

import java.util.ArrayList;
import java.util.List;

public class TopDynamicAdapter extends BaseAdapter {
    private Context mContext;
    private List<TopItem> topList = new ArrayList<>();

    private static class ViewHolder {
        TextView unReadTv;
        TextView appNameTv;
        RelativeLayout bgLy;
        ImageView iconIv;
    }

    public TopDynamicAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list is kept as given, including null, which getCount reports as zero rows.
     */
    public void setData(List<TopItem> topList) {
        this.topList = topList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topList == null ? 0 : topList.size();
    }

    @Override
    public TopItem getItem(int position) {
        return topList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.appstore_dynamic_item, null);
            holder = new ViewHolder();
            holder.unReadTv = (TextView) convertView.findViewById(R.id.unread_num_tv);
            holder.appNameTv = (TextView) convertView.findViewById(R.id.app_name_tv);
            holder.bgLy = (RelativeLayout) convertView.findViewById(R.id.background_ly);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Empty or null badges show 0 and counts above 99 show 99+; a badge that is not an integer
        // makes parseInt throw out of getView.
        String text = topList.get(position).bage;
        if (TextUtils.isEmpty(text)) {
            holder.unReadTv.setText("0");
        } else {
            if (Integer.parseInt(text) > 99) {
                holder.unReadTv.setText("99+");
            } else {
                holder.unReadTv.setText(text);
            }

        }

        // Background and icon names are resolved with getIdentifier among this package's
        // drawables, which returns 0 when no drawable has that name.
        if (!TextUtils.isEmpty(topList.get(position).bgImg)) {
            holder.bgLy.setBackgroundResource(mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + topList.get(position).bgImg, null, null));
        }
        if (!TextUtils.isEmpty(topList.get(position).icon)) {
            holder.iconIv.setImageResource(mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + topList.get(position).icon, null, null));
        }
        // 设置顶部导航的宽度
        holder.bgLy.getLayoutParams().width = (DisplayUtil.getWidthPixel(mContext) - DisplayUtil.dip2px(mContext, 40)) / 3;

        holder.appNameTv.setText(topList.get(position).title);


        return convertView;
    }


}
