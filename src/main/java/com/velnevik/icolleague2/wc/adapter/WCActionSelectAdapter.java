/*
 * Lists vote number-limit choices as plain text rows. Each row shows the bean's mNumberName, and
 * there is a divider under every row except the last. setDataList swaps the list and redraws.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.WCVoteNumberSelectBean;

import java.util.List;

public class WCActionSelectAdapter extends BaseAdapter{

	private List<WCVoteNumberSelectBean>dataList;
	private Context mContext;
	private LayoutInflater mInflater;
	public WCActionSelectAdapter(Context mContext, List<WCVoteNumberSelectBean>dataList) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.dataList = dataList;
	}
	
	public void setDataList(List<WCVoteNumberSelectBean>dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public WCVoteNumberSelectBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.wc_vote_select_restriction_item, null);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.wc_vote_select_restriction_name_tv);
			holder.divider = (TextView) convertView.findViewById(R.id.wc_vote_select_restriction_divider_tv);
			convertView.setTag(holder);
		}
		// The holder is read back from the tag for both fresh and reused rows.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		WCVoteNumberSelectBean voteRestrictionItem = dataList.get(position);
		holder.name.setText(voteRestrictionItem.mNumberName);
		// Visibility is reset before the last-row check because a recycled row may have been the
		// last one before; with 3 items, positions 0 and 1 show the divider and position 2 hides
		// it.
		holder.divider.setVisibility(View.VISIBLE);
		if(position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		}
		// The selector drawable is applied on each bind, whether the row is new or reused.
		convertView.setBackgroundResource(R.drawable.wc_vote_select_astrict_selector);
		return convertView;
	}
	
	class ViewHolder {
		TextView name;
		TextView divider;
	}
}
