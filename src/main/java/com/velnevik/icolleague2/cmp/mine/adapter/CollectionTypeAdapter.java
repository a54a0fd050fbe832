/*
 * Shows collection categories as rows, each with a bean's title and a drawable found by the bean's
 * icon name when the row is bound. Rows are recycled through a HolderView kept in the row's tag,
 * so each inflated row looks up its two child views only once.
 */
package com.velnevik.icolleague2.cmp.mine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.initdata.CollectionTypeBean;

import java.util.ArrayList;
import java.util.List;

public class CollectionTypeAdapter extends BaseAdapter {
    private List<CollectionTypeBean> mItems;
    private LayoutInflater inflater;
    private Resources resources;
    private Context mContext;
    
	/**
	 * A null list is replaced by a new empty one, so getCount and getView never see null. A
	 * non-null list is stored as the same reference.
	 */
	public void setmItems(List<CollectionTypeBean> items) {
		if (items == null) {
			mItems = new ArrayList<CollectionTypeBean>();
		} else {
			this.mItems = items;
		}
	}

	public CollectionTypeAdapter(Context ctx, List<CollectionTypeBean> items) {

		setmItems(items);
		mContext = ctx;
		resources = ctx.getResources();
		inflater = LayoutInflater.from(ctx);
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

		HolderView holderView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mine_collection_type_item,
					null);
			holderView = new HolderView();
			holderView.imageView = (ImageView) convertView
					.findViewById(R.id.base_item_icon_iv);
			holderView.nameTv = (TextView) convertView
					.findViewById(R.id.base_item_name_tv);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		CollectionTypeBean item = mItems.get(position);
		holderView.nameTv.setText(item.title);
		// Resolves the drawable by name at runtime; for example, icon "star" becomes
		// "<package>:drawable/star". getIdentifier returns 0 when no such drawable exists, and
		// then the ImageView is not touched.
		int srcId = resources.getIdentifier(mContext.getPackageName()+":drawable"
				+ "/" + item.icon, null, null);
		if (srcId != 0) {
			try {
                
                holderView.imageView.setImageResource(srcId);
			} catch (Exception e) {
		        e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's two views so that a recycled row skips findViewById.
	 */
	public class HolderView {
		public ImageView imageView;
		public TextView nameTv;
	}
}
