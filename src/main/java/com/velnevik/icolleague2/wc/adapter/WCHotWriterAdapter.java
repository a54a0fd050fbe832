/*
 * Fills a ranked list of users, each row showing a rank number, a name, a count of likes received
 * and a round avatar. The constructor builds one set of image options shared by all rows. These
 * options show the default header image while loading, for a missing URL and on failure, and cache
 * images in memory and on disk. getView reuses rows through a ViewHolde in the view tag and asks
 * the shared ImageLoader to fetch the avatar from a URL derived from the user id.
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
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WCHotWriterAdapter extends BaseAdapter {

	private List<UserBean> dataList = new ArrayList<>();

	private LayoutInflater mInflater;


	private DisplayImageOptions options;
	public WCHotWriterAdapter(Context context, List<UserBean> datalist) {
		this.dataList = datalist;
		this.mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.base_default_header_img)
				.showImageForEmptyUri(R.drawable.base_default_header_img)
				.showImageOnFail(R.drawable.base_default_header_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
	}


	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_wc_msg_hot_writer_item, null);
			holde = new ViewHolde();
			holde.imageView = (RoundedImageView) convertView
					.findViewById(R.id.head_img);
			holde.mTitleTv = (TextView) convertView
					.findViewById(R.id.username_tv);
			holde.mOrderTv = (TextView) convertView
					.findViewById(R.id.order_tv);
			holde.mCountTv = (TextView) convertView
					.findViewById(R.id.count_tv);
			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}

		UserBean bean = getItem(position);
		// Concatenating with "" makes a String; passing the int straight to setText would make it
		// be read as a resource id.
		holde.mOrderTv.setText(""+bean.rowno);
		holde.mCountTv.setText(""+bean.beLikeCount);
		holde.mTitleTv.setText(bean.userName);
		// ConfigUtil builds the avatar URL from the user id, and the loader replaces whatever
		// image a recycled row was showing.
		String headImgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(""+bean.userId);
		ImageLoader.getInstance().displayImage(headImgUrl,holde.imageView,options);
		return convertView;
	}

	class ViewHolde {
		public RoundedImageView imageView;
		public TextView mOrderTv;
		public TextView mTitleTv;
		public TextView mCountTv;
	}

}
