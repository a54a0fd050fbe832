/*
 * Shows address search results as list rows, each with a main address, a detail line and a marker
 * for the chosen entry. The list passed to the constructor is held by reference, so changes to it
 * appear after notifyDataSetChanged. A null list gives an empty adapter.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.util.AddressSearchTextEntity;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;

/**
 * 描述:位置搜索Adapter
 */

public class LocationAdapter extends BaseAdapter {
	protected Context context;
	private ArrayList<AddressSearchTextEntity> mDatas;

	public LocationAdapter(Context context, ArrayList<AddressSearchTextEntity> dataList) {
		this.context = context;
		this.mDatas = dataList;
	}

	@Override
	public int getCount() {
		return null == mDatas ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list; getView, by contrast, indexes mDatas directly and is only
		// reached when getCount is above zero.
		return null == mDatas ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_location_item, null);
			holder.choiceIv = (ImageView) convertView.findViewById(R.id.iv_location);
			holder.addressTv = (TextView) convertView.findViewById(R.id.poi_text);
			holder.addressDetailTv = (TextView) convertView.findViewById(R.id.poi_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String mainAddress = mDatas.get(position).mainAddress;
		String address = mDatas.get(position).snippet;
		// Empty values are written as empty text rather than skipped, so a recycled row never
		// keeps the previous entry's address.
		if (!TextUtils.isEmpty(mainAddress)) {
			holder.addressTv.setText(mainAddress);
		}else {
			holder.addressTv.setText("");
		}
		if (!TextUtils.isEmpty(address)) {
			holder.addressDetailTv.setText(address);
		}else{
			holder.addressDetailTv.setText("");
		}
		// Both branches set the icon, its visibility and both text colors, so every property of a
		// reused row is reset. The chosen entry shows the point icon and the highlight color;
		// other entries hide the icon and use the normal colors.
		if (mDatas.get(position).isChoose) {
			holder.choiceIv.setImageResource(R.drawable.chat_position_point_02);
			holder.choiceIv.setVisibility(View.VISIBLE);
			holder.addressDetailTv.setTextColor(Color.parseColor("#2A8BFF"));
			holder.addressTv.setTextColor(Color.parseColor("#2A8BFF"));
		} else {
			holder.addressDetailTv.setTextColor(Color.parseColor("#888888"));
			holder.addressTv.setTextColor(Color.parseColor("#000000"));
			holder.choiceIv.setImageResource(R.drawable.base_check);
			holder.choiceIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		View view;
		ImageView choiceIv;
		TextView addressTv;
		TextView addressDetailTv;

	}

}
