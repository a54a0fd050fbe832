/*
 * Lists MoreMenuItemBean entries as popup menu rows with an icon, a name and a divider, and hides
 * the divider under the last row. setmItems turns null into an empty list, so getCount and lookups
 * always have a list to work with. Icons are resolved from drawable names each time a row is
 * bound.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;

import java.util.ArrayList;
import java.util.List;

public class BaseMoreMenuItemAdapter extends BaseAdapter {
	private Context mContext;
	private List<MoreMenuItemBean> mItems;
	private LayoutInflater inflater;
	private Resources resources;

	/**
	 * Does not call notifyDataSetChanged, so a caller replacing items after the list is shown must
	 * refresh it separately.
	 */
	public void setmItems(List<MoreMenuItemBean> mItems) {
		if (mItems == null) {
			this.mItems = new ArrayList<MoreMenuItemBean>();
		} else {
			this.mItems = mItems;
		}

	}

	public BaseMoreMenuItemAdapter(Context context, List<MoreMenuItemBean> items) {
		// Runs before the other fields are set, which works because setmItems touches only mItems.
		setmItems(items);
		mContext = context;
		resources = mContext.getResources();
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holcder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popuwindow_base_more_menu_item, null);
			holcder = new HolderView();
			holcder.imageView = (ImageView) convertView.findViewById(R.id.base_item_icon_iv);
			holcder.nameTv = (TextView) convertView.findViewById(R.id.base_item_name_tv);
			holcder.lineView =  convertView.findViewById(R.id.diver_line);
			convertView.setTag(holcder);
		} else {
			holcder = (HolderView) convertView.getTag();
		}
		// Checked on every bind because a recycled row may have been the last one before; with 4
		// items only position 3 hides its line.
		if(position == (mItems.size()-1)){
			holcder.lineView.setVisibility(View.GONE);
		}else{
			holcder.lineView.setVisibility(View.VISIBLE);
		}

		MoreMenuItemBean bean = mItems.get(position);
		holcder.nameTv.setText(bean.name);
		if(!TextUtils.isEmpty(bean.textColor)){
			// Here parseColor is not wrapped in a try, so a non-empty textColor has to be a valid
			// color string such as "#333333".
			holcder.nameTv.setTextColor(Color.parseColor(bean.textColor));
		}
		// A null iconIdName is concatenated as the text "null"; the icon is set only when
		// getIdentifier returns a nonzero id.
		int resID = resources.getIdentifier(mContext.getPackageName() + ":drawable/" + bean.iconIdName, null, null);
		if (resID != 0) {
			try {
				holcder.imageView.setImageResource(resID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	public class HolderView {
		public ImageView imageView;
		public TextView nameTv;
		public View lineView;
	}
}
