/*
 * Shows ContactVo rows as a round avatar next to the contact's name, each avatar loaded through
 * the shared image loader from the contact header URL built from the contact id. The whole list is
 * swapped through setDataList, which redraws. getView reuses recycled rows through a ViewHolde tag
 * and inflates a new row when a recycled view carries no tag. A cell size based on the screen
 * width and an item listener are also held by the adapter.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @用户adapter适配
 *
 */

public class WCMemberAtAdapter extends BaseAdapter {
    private List<ContactVo> dataList;

    private LayoutInflater mInflater;

    /**
     * Avatars show the default header image while loading and are cached in memory and on disk.
     */
    protected DisplayImageOptions options;

    private int mItemSize;

    private WCAdapterItemOperate mListener;

    public WCMemberAtAdapter(Context context, List<ContactVo> dataList) {

        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        // Screen width less 56dp, split into five. At 1080px and density 3, 56dp is 168px, so
        // (1080 - 168) / 5 = 182px.
        mItemSize = (DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 56)) / 5;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void setDataList(List<ContactVo> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }


    /**
     * Stores the listener; it may be null.
     */
    public void setICWCDeleteMemberListener(WCAdapterItemOperate listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        if(dataList != null){
            dataList.size();
        }

            // Returns zero for a null or empty list and the list size otherwise.
            return dataList != null && dataList.size() > 0 ? dataList.size() : 0;

    }

    @Override
    public ContactVo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolde vh;
        if (convertView == null) {
            vh = new ViewHolde();
            convertView = mInflater.inflate(R.layout.base_user_item, parent, false);
            vh.image = (RoundedImageView) convertView.findViewById(R.id.user_iv);
            vh.name = (TextView) convertView.findViewById(R.id.username_tv);
            convertView.setTag(vh);
        } else {
            // A recycled view without a ViewHolde tag is replaced by a freshly inflated row rather
            // than reused.
            vh = (ViewHolde) convertView.getTag();
            if(vh == null){
                vh = new ViewHolde();
                convertView = mInflater.inflate(R.layout.base_user_item, parent, false);
                vh.image = (RoundedImageView) convertView.findViewById(R.id.user_iv);
                vh.name = (TextView) convertView.findViewById(R.id.username_tv);
                convertView.setTag(vh);
            }

        }


        // The name and avatar are set on every bind, so a recycled row always shows the contact at
        // this position.
        vh.name.setText(getItem(position).getContactName());

        // The contact id is made a string by concatenation with an empty string before the header
        // URL is built.
        String contactHeader = ConfigUtil.getInst().getDownloadContactHeadUrl(getItem(position).getContactId() + "");
        ImageLoader.getInstance().displayImage(contactHeader, vh.image, options);

        return convertView;
    }


    class ViewHolde {
        public RoundedImageView image;
        public TextView name;
    }
}
