/*
 * Feeds a grid of chosen contacts: each non-null ContactVo becomes a square tile with a round head
 * image, the contact's name and a check-mark view, and a tap on that view is passed to the
 * WCAdapterItemOperate listener with the position and the contact. The tile size is worked out
 * once in the constructor from the screen width and reused by every getView call. setDataList
 * swaps the list and redraws the grid. Head images come from a URL built from the contact id and
 * are loaded by the shared ImageLoader with the options built here.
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
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChoiceMemberAdapter extends BaseAdapter{

	
    private LayoutInflater mInflater;
    /**
     * Side length in pixels of each tile's image layout, set only in the constructor and applied
     * on every bind.
     */
    private int mItemSize;
    private List<ContactVo> dataList;
    private WCAdapterItemOperate mListener;
    public ChoiceMemberAdapter(Context context, List<ContactVo> dataList) {
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;

        int count;
        count = 5;
        // Five tiles share the screen width minus a 56-dp margin; on a 1080-px screen where that
        // margin comes to 168 px, each tile is (1080 - 168) / 5 = 182 px, the integer division
        // dropping the remainder.
        mItemSize = (DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 56)) / count;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The default header shows while a head image loads, and fetched images are kept in memory
		// and on disk so scrolling back reuses them.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.base_default_header_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
    }
    
    public void setDataList(List<ContactVo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }
    
    public void setICWCDeleteMemberListener(WCAdapterItemOperate mListener) {
		this.mListener = mListener;
	}
    
    @Override
    public int getCount() {
    	if(dataList != null) {
    		dataList.size();
    	}
        // A null list counts as empty, so the grid asks for no rows.
        return dataList != null && dataList.size() > 0? dataList.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        // A new row is inflated both when there is no view to reuse and when the reused view
        // carries no holder, so every path below ends with a bound holder.
        if (null == convertView) {
        	convertView = mInflater.inflate(R.layout.wc_member_item, parent, false);
            holde = new ViewHolde();
            holde.image =(RoundedImageView) convertView.findViewById(R.id.image_iv);
            holde.name =(TextView) convertView.findViewById(R.id.wc_info_member_gridview_item_name_tv);
            holde.admin = (RelativeLayout) convertView.findViewById(R.id.wc_info_member_gridview_item_admin_layout);
            holde.mLayout = (RelativeLayout) convertView.findViewById(R.id.imageViewLayout);
            holde.delete = (ImageView) convertView.findViewById(R.id.checkmark_iv);
            convertView.setTag(holde);
        } else {
        	holde = (ViewHolde) convertView.getTag();
        	if(holde == null) {
        		convertView = mInflater.inflate(R.layout.wc_member_item, parent, false);
                holde = new ViewHolde();
                holde.image =(RoundedImageView) convertView.findViewById(R.id.image_iv);
                holde.name =(TextView) convertView.findViewById(R.id.wc_info_member_gridview_item_name_tv);
                holde.admin = (RelativeLayout) convertView.findViewById(R.id.wc_info_member_gridview_item_admin_layout);
                holde.mLayout = (RelativeLayout) convertView.findViewById(R.id.imageViewLayout);
                holde.delete = (ImageView) convertView.findViewById(R.id.checkmark_iv);
                convertView.setTag(holde);
        	}
        }
        if (holde != null) {
        	// Final so the click listener below can capture the entry bound to this row.
        	final Object obj = getItem(position);
        	if(obj != null) {
        		
        		if(obj instanceof ContactVo) {
        			ContactVo contactBean = (ContactVo) obj;
        			// Every part of a reused row is set here, because it may still show another
        			// contact's state; the admin badge is always hidden in this grid.
        			holde.admin.setVisibility(View.GONE);
        			holde.image.setImageResource(R.drawable.base_default_header_img);//清空历史记录
        			holde.name.setText(contactBean.getContactName());
        			holde.name.setVisibility(View.VISIBLE);
        			holde.delete.setVisibility(View.VISIBLE);
        			// The contact id is turned into a string to build the head URL; the image then
        			// loads asynchronously into the recycled view.
        			String headImgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(contactBean.getContactId()+"");
        			ImageLoader.getInstance().displayImage(headImgUrl, holde.image, options); // 加载头像
        		}
        	}else {
    			// A null entry becomes a placeholder tile with no name and no check mark; the
    			// add-person image is chosen when the position equals the list size, and the
    			// delete-person image otherwise.
    			holde.admin.setVisibility(View.GONE);
    			holde.delete.setVisibility(View.GONE);
    			holde.name.setVisibility(View.INVISIBLE);
                if (position == dataList.size()) {
                    holde.image.setImageResource(R.drawable.base_add_person);
                } else {
                    holde.image.setImageResource(R.drawable.base_delete_person);
                }
        	}
	
            // The size goes on the inner image layout rather than the row root, which keeps the
            // image area square at mItemSize.
            ViewGroup.LayoutParams layoutParams = holde.mLayout.getLayoutParams();
            layoutParams.width = mItemSize;
            layoutParams.height = mItemSize;
            holde.mLayout.setLayoutParams(layoutParams);

            // A fresh listener replaces the old one on each bind, so a recycled row reports its
            // current position and entry; taps are dropped when no listener is set or the entry is
            // null.
            holde.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null && obj != null) {
						mListener.operate(position, obj);
					}
				}
			});
        }

        return convertView;
    }

    class ViewHolde {
        RoundedImageView image;
        TextView name;
        RelativeLayout admin;
        RelativeLayout mLayout;
        ImageView delete;
    }

    protected DisplayImageOptions options;
}
