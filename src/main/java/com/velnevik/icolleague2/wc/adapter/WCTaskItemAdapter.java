/*
 * Lists task results, each row showing the item name and a "finisher  finish time" line, with the
 * divider hidden under the last row. A tap on a row's delete area passes that row's position to
 * the WCAdapterItemOperate set through setWcAdapterItemOperate. setDataList replaces the list and
 * redraws.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskResultBean;

import java.util.ArrayList;

public class WCTaskItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The constructor overwrites this initial list with its argument, which may be null. getCount
	 * treats null as 0 rows.
	 */
	private ArrayList<WCMsgTaskResultBean> dataList = new ArrayList<WCMsgTaskResultBean>();
	private WCAdapterItemOperate wcAdapterItemOperate;
	
	
	/**
	 * Can be set at any time, because the click handler reads the field only when a tap happens.
	 */
	public void setWcAdapterItemOperate(
			WCAdapterItemOperate wcAdapterItemOperate) {
		this.wcAdapterItemOperate = wcAdapterItemOperate;
	}

	public WCTaskItemAdapter(Context mContext,
			ArrayList<WCMsgTaskResultBean> datas) {
		super();
		this.dataList = datas;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setDataList(ArrayList<WCMsgTaskResultBean> datas) {
		this.dataList = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public WCMsgTaskResultBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolde holde = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wc_task_item, null);
			holde = new ViewHolde();
			holde.mDeleteLayout = (RelativeLayout) convertView
					.findViewById(R.id.deleteLayout);
			holde.mTaskName = (TextView) convertView
					.findViewById(R.id.wc_task_item_name_tv);
			holde.mTaskTime = (TextView) convertView
					.findViewById(R.id.wc_task_item_finishtime_tv);
			holde.mLine = convertView.findViewById(R.id.line);
			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}
		//设置分割线
		if (position == dataList.size() - 1) {
			holde.mLine.setVisibility(View.GONE);
		} else {
			holde.mLine.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on every bind, which replaces the one a recycled row had and
		// captures this row's position.
		holde.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (wcAdapterItemOperate != null) {
					wcAdapterItemOperate.operate(position);
				}
			}
		});
		WCMsgTaskResultBean bean = dataList.get(position);
		holde.mTaskName.setText(bean.itemName);
		String finishor = bean.finishor;
		String finishAt = bean.finishAt;
		// Missing parts become empty strings around the two spaces. Finisher "A" with no time
		// gives "A  ", and neither gives just the two spaces.
		holde.mTaskTime.setText(((TextUtils.isEmpty(finishor)) ? "" : finishor)
				+ "  "
				+ ((TextUtils.isEmpty(finishAt)) ? "" : finishAt));
		return convertView;
	}

	class ViewHolde {
		RelativeLayout mDeleteLayout;
		TextView mTaskName,mTaskTime;
		View mLine;
	}
}
