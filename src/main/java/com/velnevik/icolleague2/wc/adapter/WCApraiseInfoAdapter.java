/*
 * Shows the people who gave a praise, one row each, with a round avatar, the person's name and a
 * divider line. The avatar URL is built from the row's createBy id and loaded through ImageLoader
 * with options that are created once in the constructor. The divider is hidden under the last row
 * only. setDataList swaps the list and triggers a redraw. Rows reuse inflated views through a
 * holder kept in the view tag.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.WCMsgPriaseBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @description 赞的信息列表
 */
public class WCApraiseInfoAdapter extends BaseAdapter {
    private ArrayList<WCMsgPriaseBean> dataList;
    private LayoutInflater mInflater;
    /**
     * 图片加载配置
     */
    protected DisplayImageOptions options;

    public WCApraiseInfoAdapter(Context context, ArrayList<WCMsgPriaseBean> dataList) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 图片加载配置类
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_default_header_img) // 当加载时显示
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    /**
     * Replaces the list reference and notifies the view so visible rows are rebound.
     */
    public void setDataList(ArrayList<WCMsgPriaseBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (dataList != null) {
            dataList.size();
        }
        // A null or empty list both give zero rows.
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    @Override
    public WCMsgPriaseBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holder = null;
        if (convertView == null) {
            // Passing the parent with attach false applies the parent's layout params without
            // adding the view to it.
            convertView = mInflater.inflate(R.layout.wc_apraise_info_item, parent, false);
            holder = new ViewHolde();

            holder.image = (RoundedImageView) convertView.findViewById(R.id.header_iv);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolde) convertView.getTag();
            // A recycled view that carries no holder is dropped and a fresh row is inflated, so
            // holder fields are always set below.
            if (holder == null) {
                convertView = mInflater.inflate(R.layout.wc_apraise_info_item, parent, false);
                holder = new ViewHolde();
                holder.image = (RoundedImageView) convertView.findViewById(R.id.header_iv);
                holder.name = (TextView) convertView.findViewById(R.id.member_name);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            }
        }
        // createBy is joined with an empty string only to turn it into the String the URL builder
        // takes.
        String url = ConfigUtil.getInst().getDownloadContactHeadUrl(getItem(position).createBy + "");
        ImageLoader.getInstance().displayImage(url, holder.image, options);
        holder.name.setText(getItem(position).creator);

        // The last row hides its divider; with 3 items, position 2 gets GONE and positions 0 and 1
        // get VISIBLE, which also restores lines on recycled views.
        if (position == getCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the avatar, name and divider views of one row.
     */
    class ViewHolde {
        RoundedImageView image;
        TextView name;
        View line;
    }

}
