/*
 * Fills a grid of users four tiles across, each square root view showing a round head image and
 * the user's name. The tile size is worked out once from the screen width. The head URL is built
 * from the user id and loaded with the shared ImageLoader, using a placeholder and memory and disk
 * caching. WCActiveResultAdapter builds one per expanded group and hands it that option's member
 * list.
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
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WCActiveMemberAdapter extends BaseAdapter{

	
    private LayoutInflater mInflater;
    private int mItemSize;
    private List<UserBean> dataList;

    public WCActiveMemberAdapter(Context context, List<UserBean> dataList) {
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;

        int count;
        count = 4;
        // On a 1080-px screen where the 56-dp margin comes to 168 px, each tile is (1080 - 168) /
        // 4 = 228 px, any remainder dropped by integer division.
        mItemSize = (DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 56)) / count;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.base_default_header_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
    }
    
    public void setDataList(List<UserBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // A null or empty list both give 0 tiles.
        return dataList != null && dataList.size() > 0? dataList.size(): 0;
    }

    @Override
    public UserBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if (null == convertView) {
        	holde = new ViewHolde();
        	// Inflated against the parent without attaching it, so the root gets layout params
        	// from the grid; the sizing below reads those params and writes to them.
        	convertView = mInflater.inflate(R.layout.wc_user_item, parent, false);
            holde.image =(RoundedImageView) convertView.findViewById(R.id.user_iv);
            holde.name =(TextView) convertView.findViewById(R.id.username_tv);
            convertView.setTag(holde);
        } else {
        	holde = (ViewHolde) convertView.getTag();
        	// A reused view with no holder is replaced by a freshly inflated one rather than used
        	// as is.
        	if(holde == null ) {
        		holde = new ViewHolde();
        		convertView = mInflater.inflate(R.layout.wc_user_item, parent, false);
                holde.image =(RoundedImageView) convertView.findViewById(R.id.user_iv);
                holde.name =(TextView) convertView.findViewById(R.id.username_tv);
                convertView.setTag(holde);
        	}
        }
        
        // Width and height are both set to mItemSize on the row root, so every tile is a square of
        // the same size.
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        layoutParams.width = mItemSize;
        layoutParams.height = mItemSize;
        convertView.setLayoutParams(layoutParams);
        holde.name.setText(getItem(position).userName);
		// The user id is turned into a string to build the head URL; the placeholder shows until
		// the asynchronous load finishes.
		String headImgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(getItem(position).userId +"");
		ImageLoader.getInstance().displayImage(headImgUrl, holde.image, options); // 加载头像
        return convertView;
    }

    class ViewHolde {
        RoundedImageView image;
        TextView name;
    }
    
    protected DisplayImageOptions options;
}
