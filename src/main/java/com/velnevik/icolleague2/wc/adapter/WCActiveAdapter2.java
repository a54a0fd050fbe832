/*
 * Shows the same option rows as a selectable list without check images: the image view is hidden
 * and the selected state is drawn as the row background instead. Each row carries the bean's name,
 * a bracketed count when it is positive, and a bottom line on every row but the last. setDataList
 * swaps the list and redraws.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveItemBean;

import java.util.ArrayList;
import java.util.List;

public class WCActiveAdapter2 extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<WCMsgActiveItemBean> dataList = new ArrayList<>();
	
	public WCActiveAdapter2(Context mContext, List<WCMsgActiveItemBean> dataList) {
		super();
		this.dataList = dataList;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public List<WCMsgActiveItemBean> getDataList() {
		return dataList;
	}
	
	public void setDataList(List<WCMsgActiveItemBean> dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null?0:dataList.size();
	}

	@Override
	public WCMsgActiveItemBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolde holde;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_wc_active_item, null);
			holde = new ViewHolde();
			holde.imageView = (ImageView) convertView.findViewById(R.id.wc_vote_iv);
			holde.mTitleTv = (TextView) convertView.findViewById(R.id.wc_vote_title_tv);
			holde.mProgressTv = (TextView) convertView.findViewById(R.id.wc_vote_progress_tv);
			holde.mLine = convertView.findViewById(R.id.line);
			convertView.setTag(holde);
		}else {
			holde  = (ViewHolde) convertView.getTag();
		}
		// The line is hidden only on the last row, because rows are reused at other positions.
		if(position == getCount() - 1) {
			holde.mLine.setVisibility(View.GONE);
		}else {
			holde.mLine.setVisibility(View.VISIBLE);
		}
		WCMsgActiveItemBean bean = getItem(position);
		// Selected rows get a light background; the other colour string has a zero alpha byte in
		// Android's #AARRGGBB form, so unselected rows are fully transparent.
		if(bean.selected) {
			convertView.setBackgroundColor(Color.parseColor("#EEF7FF"));
		}else {
			convertView.setBackgroundColor(Color.parseColor("#00DCE7FF"));
		}
		// Hidden on every bind, new or reused, since this layout is the same one the check-box
		// list uses for its check image.
		holde.imageView.setVisibility(View.GONE);
		holde.mTitleTv.setText(bean.itemName);
		if(bean.count > 0) {
			holde.mProgressTv.setText(" (" + bean.count + ")");
		}else {
			holde.mProgressTv.setText("");
		}
		return convertView;
	}

	class ViewHolde{
		public ImageView imageView;
		public TextView mTitleTv;
		public TextView mProgressTv;
		public View mLine;
	}

}
