/*
 * Renders a member list split into index groups: a row whose showIndex is set shows its sortKey as
 * a header above itself, and the divider under a row is hidden when the next row opens a new group
 * or when the row is the last. The adapter does not sort, so rows must arrive in group order with
 * showIndex set on each group's first row. Each row also shows the member's name and an avatar
 * loaded from that user's contact header URL.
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
import com.velnevik.icolleague2.wcservice.bean.WCMemberBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WCMemberChoiceAdapter extends BaseAdapter {

	private List<WCMemberBean> dataList ;

	private LayoutInflater mInflater;

	/**
	 * The default header image is used while loading, for an empty URI and on failure; results are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions options;

	public WCMemberChoiceAdapter(Context context, List<WCMemberBean> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = datas;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img)
				.showImageForEmptyUri(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.base_default_header_img).build();
	}

	public void setDataList(List<WCMemberBean> mDataList) {
		this.dataList = mDataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0:dataList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolde vh;
		if (convertView == null) {
			vh = new ViewHolde();
			convertView = mInflater.inflate(R.layout.wc_member_choice_item, null);
			vh.image = (RoundedImageView) convertView.findViewById(R.id.image_iv);
			vh.name = (TextView) convertView.findViewById(R.id.name_tv);
			vh.index = (TextView) convertView.findViewById(R.id.personal_index);
			vh.itemLine = convertView.findViewById(R.id.itemline);
			convertView.setTag(vh);
		}else {
			// Assumes every recycled view carries the tag set above.
			vh = (ViewHolde)convertView.getTag();
		}
		WCMemberBean data = getItem(position);
		// The header text is the row's sortKey, shown only on rows that open a group.
		if(data.showIndex){
			vh.index.setText(data.sortKey);
			vh.index.setVisibility(View.VISIBLE);
		}else {
			vh.index.setVisibility(View.GONE);
		}
		// Hide the divider before a new index group and after the last item
		if( (position < (getCount() -1 ) && dataList.get(position + 1).showIndex) || (position == getCount() - 1)){
			// For rows A (showIndex), Al and B (showIndex), Al hides its divider because B opens a
			// group, B hides it as the last row, and A keeps it.
			vh.itemLine.setVisibility(View.GONE);
		}else {
			vh.itemLine.setVisibility(View.VISIBLE);
		}
		vh.name.setText(data.memberName);
		vh.name.setVisibility(View.VISIBLE);
		// userId is concatenated with an empty string to build the contact header URL, and the
		// avatar is reloaded on every bind.
		String contactHeader = ConfigUtil.getInst().getDownloadContactHeadUrl(data.userId + "");
		ImageLoader.getInstance().displayImage(contactHeader, vh.image, options);
		return convertView;
	}

	class ViewHolde {
		public RoundedImageView image;
		public TextView name;
		public TextView index;
		public View itemLine;
	}

}
