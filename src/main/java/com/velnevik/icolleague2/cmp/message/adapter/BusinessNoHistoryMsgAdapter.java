/*
 * Supplies rows for a list of public-account history messages, inflating one layout per row and
 * recycling rows through a holder stored as the view's tag. The list is never null after
 * construction, because a null argument is replaced with an empty list.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountHistoryMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号历史消息适配器
 * 
 */
public class BusinessNoHistoryMsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MessagePublicAccountHistoryMsg> items;

	public BusinessNoHistoryMsgAdapter(Context context, List<MessagePublicAccountHistoryMsg> list) {
		this.inflater = LayoutInflater.from(context);
		if (list == null) {
			items = new ArrayList<MessagePublicAccountHistoryMsg>();
		} else {
			items = list;
		}
	}

	@Override
	public int getCount() {
		// Returns 0 whenever no list is held.
		return items == null ? 0 : items.size();
	}

	@Override
	public MessagePublicAccountHistoryMsg getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {

		ViewHolder holder;
		// A layout is inflated only when no recycled view is given; otherwise the holder set on
		// that view earlier is read back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_public_account_history_msg_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		getItem(position);
		return convertView;
	}

	/**
	 * Holds the row's views. The adapter only creates it and stores it as the tag.
	 */
	class ViewHolder {
		public TextView mNoticeWcTitleTv;
		public RelativeLayout mWarnningLayout;
		public TextView mNoticeContentTv;
		public TextView mNoticeTitleTv;
		public TextView mNoticeTime;
		public ImageView mUserHeadIv;
		public RelativeLayout mContentLayout;
	}
}
