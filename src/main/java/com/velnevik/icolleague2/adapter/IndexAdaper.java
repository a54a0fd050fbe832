/*
 * Supplies list rows that each show one index character from an IndexItem, reusing rows through a
 * holder kept in the view tag. The data sits in its own list, filled by setIndexItemList, and the
 * count stays zero until that is first called.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.bean.IndexItem;
import com.velnevik.icolleague2.base.R;

import java.util.ArrayList;
import java.util.List;

public class IndexAdaper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<IndexItem> indexItemList;

	public IndexAdaper(Context context) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Copies the items into an internal list created on first use, so later changes to the
	 * caller's list do not reach the adapter. Nothing here notifies observers, so callers refresh
	 * the list view themselves.
	 */
	public void setIndexItemList(List<IndexItem> indexItemList1){
		if(this.indexItemList==null) {
			this.indexItemList = new ArrayList<>();
		}
		this.indexItemList.clear();
		this.indexItemList.addAll(indexItemList1);
	}
	@Override
	public int getCount() {
		return indexItemList == null ? 0 : indexItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return indexItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.base_sort_index_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.index_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is also stored under the tag_first key, apart from the holder in the plain tag,
		// so it can be read back from the row view. Any failure leaves the row as it was and is
		// only printed.
		try {
			IndexItem item = indexItemList.get(position);
			holder.name.setText(item.getCharactor());
			convertView.setTag(R.id.tag_first, item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}

}
