/*
 * Lists selectable circles by name and marks entries whose isSelected flag is set with a check
 * icon and a pressed-style background. setData swaps in a new list and redraws. The ViewHolde
 * constructor looks up the row's views and registers itself as the row's tag, so getView can
 * recover it from a recycled row.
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
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;

import java.util.List;

/**
 * 圈子选择 adapter
 */
public class WCSelectAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<WCSelectBean> dataList;
	
	/**
	 * The list is kept by reference and may be null, in which case getCount returns 0.
	 */
	public WCSelectAdapter( Context context,List<WCSelectBean> datas) {
		this.mContext = context;
		this.dataList = datas;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setData(List<WCSelectBean> datas) {
		this.dataList = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public WCSelectBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolde holde = null;
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.wc_wc_select_item, parent, false);
	        	holde = new ViewHolde(convertView);
	        } else {
	        	holde = (ViewHolde)convertView.getTag();
	        	// A recycled row without a holder tag is not reused, and a fresh row is inflated
	        	// in its place.
	        	if (holde == null) {
	        		convertView = mInflater.inflate(R.layout.wc_wc_select_item, parent, false);
		        	holde = new ViewHolde(convertView);
				}
	        }
	        WCSelectBean bean = getItem(position);
	        // A null entry returns the row unbound, so it keeps whatever it showed before.
	        if (bean == null) return convertView;
	        // The check icon is hidden first, because a recycled row may still show it from an
	        // earlier selected entry.
	        holde.selected.setVisibility(View.GONE);
	        mContext.getString(R.string.wc_label_all_member).equals(bean.wcName);
	        holde.name.setText(bean.wcName);
	      //是否已经选
	        if (bean.isSelected) {
	        	holde.selected.setImageResource(R.drawable.base_check);
				holde.selected.setVisibility(View.VISIBLE);
				// The background is set in both branches, so a recycled row never keeps the
				// pressed look of another entry.
				convertView.setBackgroundResource(R.drawable.shape_button_layout_pressed);
			} else {
				convertView.setBackgroundResource(R.drawable.shape_button_layout_selector);
			}
		return convertView;
	}
	
	class ViewHolde {
		ImageView head;
		TextView name;
		ImageView selected;
		ViewHolde (View convertView) {
			this.head = (ImageView)convertView
										.findViewById(R.id.wc_sendto_workingselect_head_iv);
			
			this.name = (TextView)convertView
					.findViewById(R.id.wc_sendto_workingselect_name_tv);
			this.selected = (ImageView)convertView
					.findViewById(R.id.wc_sendto_workingselect_select_iv);
			// Registering itself as the tag is what lets getView fetch this holder later.
			convertView.setTag(this);
		}
	}
}
