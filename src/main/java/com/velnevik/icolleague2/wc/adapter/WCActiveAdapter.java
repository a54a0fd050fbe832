/*
 * Shows the options of an activity or vote as check-box rows, each WCMsgActiveItemBean supplying
 * its name, selected flag and count. canClick only changes how the check image is drawn: it is
 * dimmed to half opacity when false. setCanClick does not redraw by itself, so the change shows
 * the next time rows are bound. getDataList hands back the held list, so callers can change beans
 * and then call notifyDataSetChanged.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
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

public class WCActiveAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this empty list with its argument, so a null argument leaves the
	 * field null and getCount reports 0.
	 */
	private List<WCMsgActiveItemBean> dataList = new ArrayList<>();
	private boolean canClick;
	
	public WCActiveAdapter(Context mContext, List<WCMsgActiveItemBean> dataList) {
		super();
		this.dataList = dataList;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}
	
	public boolean isCanClick() {
		return canClick;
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
		// The bottom line is hidden only on the last row and shown on the others, since a row that
		// was last may be reused at another position.
		if(position == getCount() - 1) {
			holde.mLine.setVisibility(View.GONE);
		}else {
			holde.mLine.setVisibility(View.VISIBLE);
		}
		WCMsgActiveItemBean bean = getItem(position);
		if(bean.selected) {
			holde.imageView.setImageResource(R.drawable.base_check);
		}else {
			holde.imageView.setImageResource(R.drawable.base_uncheck);
		}
		holde.mTitleTv.setText(bean.itemName);
		// The count is appended in brackets only when positive, e.g. count 4 gives " (4)"; zero or
		// less clears text left over from a reused row.
		if(bean.count > 0) {
			holde.mProgressTv.setText(" (" + bean.count + ")");
		}else {
			holde.mProgressTv.setText("");
		}
		if(canClick) {
			holde.imageView.setAlpha(1.0f);
		}else {
			holde.imageView.setAlpha(0.5f);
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
