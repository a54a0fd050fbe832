/*
 * Binds vote options to progress rows, each showing a check mark for the option the user picked,
 * the option name, a bar and the vote count with its percentage of the total. The caller passes
 * the list in the constructor or through setDataList, which also triggers a redraw. The caller
 * sets total and canClick separately, and they take effect only on the next getView. Row views are
 * reused through a ViewHolde stored as the view tag.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteResultBean;

import java.util.ArrayList;
import java.util.List;

public class WCDetailVoteAdapter extends BaseAdapter {

	private List<WCMsgVoteResultBean> dataList = new ArrayList<>();

	private LayoutInflater mInflater;

	/**
	 * Total votes; zero keeps the percentage hidden and sets both bars to a maximum of 100, so the
	 * raw count is drawn against 100.
	 */
	private int total = 0;

	private boolean canClick;
	public WCDetailVoteAdapter(Context context,
			List<WCMsgVoteResultBean> datalist) {
		this.dataList = datalist;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setTotal(int total){
		this.total = total;
	}
	public void setCanClick(boolean canClick){
		this.canClick = canClick;
	}
	public List<WCMsgVoteResultBean> getDataList(){
		return this.dataList;
	}
	
	public void setDataList(List<WCMsgVoteResultBean> dataList){
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public WCMsgVoteResultBean getItem(int position) {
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
					R.layout.activity_wc_detail_progress_item, null);
			holde = new ViewHolde();
			holde.mProgressBar = (ProgressBar) convertView
					.findViewById(R.id.wc_vote_progress_pb);
			holde.mProgressBar2 = (ProgressBar) convertView
					.findViewById(R.id.wc_vote_progress_pb2);
			holde.imageView = (ImageView) convertView
					.findViewById(R.id.wc_vote_iv);
			holde.mTitleTv = (TextView) convertView
					.findViewById(R.id.wc_vote_title_tv);
			holde.mProgressTv = (TextView) convertView
					.findViewById(R.id.wc_vote_progress_tv);
			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}

		WCMsgVoteResultBean bean = getItem(position);
		// selected is an int flag here: only the value 1 counts as chosen, and any other value
		// shows the second bar and the empty mark.
		if (bean.selected == 1) {
			holde.mProgressBar.setVisibility(View.VISIBLE);
			holde.mProgressBar2.setVisibility(View.GONE);
			holde.imageView.setImageResource(R.drawable.base_check);
		} else {
			holde.mProgressBar2.setVisibility(View.VISIBLE);
			holde.mProgressBar.setVisibility(View.GONE);
			holde.imageView.setImageResource(R.drawable.base_uncheck);
		}
		holde.mTitleTv.setText(bean.itemName);
		int number=0;
		if(total != 0){
			 // Per-mille in integer math, e.g. count 5 of total 8 gives 5000/8 = 625, shown as
			 // 62.5%.
			 number = (bean.count*1000)/total;
			holde.mProgressBar.setMax(total);
			holde.mProgressBar2.setMax(total);
			holde.mProgressTv.setVisibility( View.VISIBLE);
		}else{
			holde.mProgressTv.setVisibility( View.GONE);
			holde.mProgressBar.setMax(100);
			holde.mProgressBar2.setMax(100);
		}
		holde.mProgressBar.setProgress(bean.count);
		holde.mProgressBar2.setProgress(bean.count);
		// number/10.0 gives a one-decimal percent, e.g. "5(62.5%)".
		holde.mProgressTv.setText(bean.count+"("+number/(double)10+"%)");
		// Dims the mark to half alpha when canClick is false.
		if(canClick)
			holde.imageView.setAlpha(1.0f);
		else
			holde.imageView.setAlpha(0.5f);
		return convertView;
	}

	class ViewHolde {
		public ImageView imageView;
		public ProgressBar mProgressBar;
		public ProgressBar mProgressBar2;
		public TextView mTitleTv;
		public TextView mProgressTv;
	}

}
