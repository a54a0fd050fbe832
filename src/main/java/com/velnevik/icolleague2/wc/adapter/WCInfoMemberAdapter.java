/*
 * Fills a member grid from WCMemberBean rows, where a memberId of "add" or "del" marks an action
 * cell and every other row is a person shown with a name and an avatar fetched from that user's
 * contact header URL. Cell state comes from two sources: the adapter-wide isShowDelete flag, which
 * shows a delete mark on member cells and triggers a redraw when set, and each row's own isAdmin
 * value, which shows an admin badge and removes the delete mark. The isAdmin flag on the adapter
 * is only stored and read back. Clicking a delete mark passes the position and the row to the
 * registered WCAdapterItemOperate.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.WCMemberBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 成员gridView显示adapter
 */

public class WCInfoMemberAdapter extends BaseAdapter {

    private List<WCMemberBean> dataList;

    private Context context;

    private LayoutInflater mInflater;

    /**
     * Avatars fall back to the default header image when loading fails, and are cached in memory
     * and on disk.
     */
    protected DisplayImageOptions options;

    private int mItemSize;

    private boolean isShowDelete;

    private boolean isAdmin;

    private WCAdapterItemOperate mListener;

    public WCInfoMemberAdapter(Context context, List<WCMemberBean> dataList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        // Cell width: screen width less 16dp of outer padding, split into five columns, less 16dp
        // per cell. At 1080px and density 3, 16dp is 48px, so (1080 - 48) / 5 = 206 by integer
        // division, and 206 - 48 = 158px.
        mItemSize = (DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 16))/5 - DisplayUtil.dip2px(context, 16);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.base_default_header_img)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void setDataList(List<WCMemberBean> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }
    
    /**
     * Stores the flag without a redraw, unlike isShowDelete below.
     */
    public void isAdmin(boolean isAdmin){
        this.isAdmin = isAdmin;
    }
    
    public boolean getIsAdmin() {
        return isAdmin;
    }

    /**
     * Redraws at once so every member cell gains or loses its delete mark together.
     */
    public void isShowDelete(boolean  isShowDelete){
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }
    
    public boolean getIsShowDelete() {
        return isShowDelete;
    }
    public void setICWCDeleteMemberListener(WCAdapterItemOperate listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public WCMemberBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolde vh;
        // A view is reused only if it carries a ViewHolde tag; an untagged recycled view is
        // discarded and a fresh one inflated.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.wc_member_item, parent, false);
            vh = new ViewHolde();
            vh.image = (RoundedImageView)convertView.findViewById(R.id.image_iv);
            vh.addimage = (RoundedImageView)convertView.findViewById(R.id.add_image_iv);
            vh.delimage = (RoundedImageView)convertView.findViewById(R.id.del_image_iv);
            vh.name = (TextView)convertView.findViewById(R.id.wc_info_member_gridview_item_name_tv);
            vh.admin = (RelativeLayout)convertView.findViewById(R.id.wc_info_member_gridview_item_admin_layout);
            vh.mLayout = (RelativeLayout) convertView.findViewById(R.id.imageViewLayout);
            vh.delete = (ImageView)convertView.findViewById(R.id.checkmark_iv);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolde)convertView.getTag();
            if(vh == null){
                convertView = mInflater.inflate(R.layout.wc_member_item, parent, false);
                vh = new ViewHolde();
                vh.image = (RoundedImageView)convertView.findViewById(R.id.image_iv);
                vh.addimage = (RoundedImageView)convertView.findViewById(R.id.add_image_iv);
                vh.delimage = (RoundedImageView)convertView.findViewById(R.id.del_image_iv);
                vh.name = (TextView)convertView.findViewById(R.id.wc_info_member_gridview_item_name_tv);
                vh.admin = (RelativeLayout)convertView.findViewById(R.id.wc_info_member_gridview_item_admin_layout);
                vh.mLayout = (RelativeLayout) convertView.findViewById(R.id.imageViewLayout);
                vh.delete = (ImageView)convertView.findViewById(R.id.checkmark_iv);
                convertView.setTag(vh);
            }
        }
        // A recycled cell may still show the parts of an earlier row, so every optional part is
        // reset before this row's state is applied.
        vh.addimage.setVisibility(View.GONE);
        vh.delimage.setVisibility(View.GONE);
        vh.image.setVisibility(View.GONE);
        final WCMemberBean data = getItem(position);
        vh.admin.setVisibility(View.GONE);
        vh.delete.setVisibility(View.GONE);
        vh.image.setImageResource(R.drawable.base_default_header_img);
        // INVISIBLE keeps the space of the name line in the add and del cells, where the name is
        // never shown.
        vh.name.setVisibility(View.INVISIBLE);
       
        if(isShowDelete){
            vh.delete.setVisibility(View.VISIBLE);
        }
        
        // This runs after the isShowDelete check, so an admin row never shows a delete mark even
        // in delete mode.
        if(data.isAdmin == 1){
            vh.delete.setVisibility(View.GONE);
            vh.admin.setVisibility(View.VISIBLE);
        }

        // memberId must not be null, since a switch on a null String throws NullPointerException.
        switch (data.memberId) {
            case "add":
                // Action cells hide the delete mark even when delete mode is on.
                vh.delete.setVisibility(View.GONE);
                vh.addimage.setImageResource(R.drawable.base_add_person);
                vh.addimage.setVisibility(View.VISIBLE);
                break;
            case "del":
                vh.delete.setVisibility(View.GONE);
                vh.delimage.setVisibility(View.VISIBLE);
                vh.delimage.setImageResource(R.drawable.base_delete_person);
                break;
            default:
                vh.name.setText(data.memberName);
                vh.name.setVisibility(View.VISIBLE);
                vh.image.setVisibility(View.VISIBLE);
                // userId is turned into a string by concatenating it with an empty string before
                // the URL is built.
                String headerUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(data.userId + "");
                ImageLoader.getInstance().displayImage(headerUrl, vh.image, options);
                break;
        }
        // Only the width is forced; the height comes from the layout file.
        ViewGroup.LayoutParams lp = vh.mLayout.getLayoutParams();
        lp.width = mItemSize;
        vh.mLayout.setLayoutParams(lp);
        
        // A new listener is set on each bind so that it holds this call's position and row rather
        // than those of the row the view last showed.
        vh.delete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.operate(position, data);
                }
            }
        });
        return convertView;
    }

    class ViewHolde {
        public RoundedImageView image;
        public RoundedImageView addimage;
        public RoundedImageView delimage;
        public TextView name;
        public RelativeLayout admin;
        public RelativeLayout mLayout;
        public ImageView delete;
    }
}
