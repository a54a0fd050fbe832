/*
 * Binds task result items to rows showing a title, a check mark, an optional finisher line and an
 * optional due time, styled by the item's status and due date. Rows are recycled through a
 * ViewHolde kept as the view tag, so getView first resets visibility and alpha and then sets every
 * view again for the current item. Finished items (status 1) get a highlighted background and a
 * formatted finisher-and-time label. Other items get a neutral look, show the finisher only when
 * leaderId is positive, and show a due-time label whose wording and colour come from two DateUtil
 * comparisons.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskResultBean;

import java.util.ArrayList;
import java.util.List;

public class WCDetailTaskAdapter extends BaseAdapter {

	private List<WCMsgTaskResultBean> dataList = new ArrayList<>();

	private LayoutInflater mInflater;

	/**
	 * Applied last in getView as the check mark's alpha: full when true, half otherwise.
	 */
	private boolean canClick;

	/**
	 * 上下文对象
	 */
	private Context mContext;

	public WCDetailTaskAdapter(Context context, List<WCMsgTaskResultBean> datalist) {
		this.dataList = datalist;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	public List<WCMsgTaskResultBean> getDataList() {
		return this.dataList;
	}

	public void setDataList(List<WCMsgTaskResultBean> dataList) {
		this.dataList = dataList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolde holde;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_wc_detail_task_item, null);
			holde = new ViewHolde();
			holde.imageView = (ImageView) convertView.findViewById(R.id.wc_operate_iv);
			holde.mTitleTv = (TextView) convertView.findViewById(R.id.wc_title_tv);
			holde.mFinishorTv = (TextView) convertView.findViewById(R.id.wc_content_tv);
			holde.mTimeTv = (TextView) convertView.findViewById(R.id.wc_time_tv);
			holde.itemView = (RelativeLayout) convertView.findViewById(R.id.wc_item_layout);
			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}

		WCMsgTaskResultBean bean = getItem(position);
		// 标题
		holde.mTitleTv.setText(bean.itemName);
		// 完成时间
		holde.mTimeTv.setVisibility(View.INVISIBLE);
		// 完成人
		holde.mFinishorTv.setVisibility(View.GONE);
		holde.imageView.setAlpha(1.0f);
		holde.imageView.setVisibility(View.VISIBLE);
		// Stays empty unless a branch fills it, so a recycled row never shows the previous item's
		// finisher.
		String finishorStr = "";
		if (bean.status == 1) {
			holde.imageView.setImageResource(R.drawable.base_check);
			// 完成人
			finishorStr = mContext.getString(R.string.wc_label_finish_at, bean.realFinishor, bean.realFinishAtStr);
			holde.mFinishorTv.setVisibility(View.VISIBLE);
			// 过期时间小于当前时间
			if (DateUtil.getCompareCurrentTimeResult(bean.finishAt) < 0) {
				holde.imageView.setAlpha(0.5f);
				holde.imageView.setVisibility(View.GONE);
			}
			holde.itemView.setBackgroundColor(Color.parseColor("#EEF7FF"));
			holde.mTitleTv.setTextColor(Color.parseColor("#48A7FF"));
		} else {
			holde.mTitleTv.setTextColor(Color.parseColor("#333333"));
			holde.itemView.setBackgroundColor(Color.parseColor("#f5f5f5"));

			if (bean.leaderId > 0) {
				finishorStr = bean.finishor;
				holde.mFinishorTv.setVisibility(View.VISIBLE);
			}

			// 完成时间
			if (!TextUtils.isEmpty(bean.finishAtStr)) {
				holde.mTimeTv.setVisibility(View.VISIBLE);
				// 过期时间等于当前时间
				if (DateUtil.compareTodayByTime(bean.finishAt) == 0) {
					holde.mTimeTv.setText(bean.finishAtStr + "  " + mContext.getString(R.string.wc_label_state_overdue));
					holde.mTimeTv.setTextColor(Color.parseColor("#ED4951"));
				} else {
					// 过期时间小于当前时间
					if (DateUtil.getCompareCurrentTimeResult(bean.finishAt) < 0) {
						holde.imageView.setVisibility(View.GONE);
						holde.mTimeTv.setText(bean.finishAtStr + "  " + mContext.getString(R.string.wc_label_state_has_overdue));
					} else {
						holde.mTimeTv.setText(bean.finishAtStr);
					}
					holde.mTimeTv.setTextColor(Color.parseColor("#999999"));
				}

			}
			holde.imageView.setImageResource(R.drawable.base_uncheck);
		}
		// Set once after both branches, so rows without a finisher get the empty string.
		holde.mFinishorTv.setText(finishorStr);

		// Runs after both branches, so this alpha replaces any alpha set earlier for the row.
		if (canClick)
			holde.imageView.setAlpha(1.0f);
		else
			holde.imageView.setAlpha(0.5f);
		return convertView;
	}

	class ViewHolde {
		public ImageView imageView;
		public TextView mTitleTv;
		public TextView mFinishorTv;
		public TextView mTimeTv;
		public RelativeLayout itemView;
	}

}
