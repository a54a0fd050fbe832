/*
 * Drives an expandable list of voting results. Each group row is one option, showing its name, its
 * selected state, a progress bar of its count against the total, and a count-and-percentage label.
 * Expanding a group reveals a single child row holding a grid of the users who chose that option.
 * groupDatas and childDatas are parallel lists indexed by group position, and setTotal must be
 * called before rows are bound for the bars and percentages to use the real total. Tapping a user
 * opens a contact detail screen through an implicit intent.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnevik.icolleague2.view.CustomGridView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveItemBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WCActiveResultAdapter extends BaseExpandableListAdapter{
	
	/**
	 * The vote total: the maximum of each progress bar and the denominator of each percentage; 0
	 * hides the label and falls back to a maximum of 100.
	 */
	private int total;
	private List<WCMsgActiveItemBean> groupDatas = new ArrayList<WCMsgActiveItemBean>();
	private List<ArrayList<UserBean>> childDatas = new ArrayList<ArrayList<UserBean>>();
	private Context mContext;
	
	private LayoutInflater inflater;
	
	public WCActiveResultAdapter(List<WCMsgActiveItemBean> groupDatas, List<ArrayList<UserBean>> childDatas, Context mContext) {
		super();
		this.groupDatas = groupDatas;
		this.childDatas = childDatas;
		this.mContext = mContext;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	@Override
	public int getGroupCount() {
		return groupDatas != null ? groupDatas.size(): 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has at most one child, because the whole member list goes into a single grid:
		// a group with users reports 1, and an empty or null list reports 0.
		return childDatas.get(groupPosition) != null && childDatas.get(groupPosition).size() > 0 ? 1: 0;
	}

	@Override
	public WCMsgActiveItemBean getGroup(int groupPosition) {
		return groupDatas.get(groupPosition);
	}

	@Override
	public UserBean getChild(int groupPosition, int childPosition) {
		return childDatas.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are the positions themselves, reported as stable.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.activity_wc_detail_active_result_item, null);
        	holde = new ViewHolde();
        	holde.mProgressBar = (ProgressBar) convertView.findViewById(R.id.wc_progress_pb);
        	holde.mProgressBar2 = (ProgressBar) convertView.findViewById(R.id.wc_progress_pb2);
        	holde.imageView = (ImageView) convertView.findViewById(R.id.wc_iv);
        	holde.mTitleTv = (TextView) convertView.findViewById(R.id.wc_title_tv);
        	holde.mProgressTv = (TextView) convertView.findViewById(R.id.wc_progress_tv);
            convertView.setTag(holde);
        } else {
        	holde = (ViewHolde) convertView.getTag();
        }
        WCMsgActiveItemBean bean = getGroup(groupPosition);
		if(bean.selected) {
			// Only one of the two bars is visible at a time, the first for a selected option and
			// the second otherwise; both get the same max and progress below, so whichever is
			// shown is correct.
			holde.mProgressBar.setVisibility(View.VISIBLE);
			holde.mProgressBar2.setVisibility(View.GONE);
			holde.imageView.setImageResource(R.drawable.base_check);
		}else {
			holde.mProgressBar2.setVisibility(View.VISIBLE);
			holde.mProgressBar.setVisibility(View.GONE);
			holde.imageView.setImageResource(R.drawable.base_uncheck);
		}
		holde.mTitleTv.setText(bean.itemName);
		// With total 8 both bars run up to 8; with total 0 the max becomes 100, so a count of 5
		// fills 5% of the bar.
		if(total != 0) {
			holde.mProgressBar.setMax(total);
			holde.mProgressBar2.setMax(total);
			holde.mProgressTv.setVisibility(View.VISIBLE);
		}else {
			holde.mProgressTv.setVisibility(View.GONE);
			holde.mProgressBar.setMax(100);
			holde.mProgressBar2.setMax(100);
		}
		holde.mProgressBar.setProgress(bean.count);
		holde.mProgressBar2.setProgress(bean.count);
		//包含总数比例
	    DecimalFormat df=new DecimalFormat("#.#%");
	    String numType;
	    // The label is the count followed by its share of the total as a one-decimal percent, e.g.
	    // count 1 of total 3 gives 0.333 and "1(33.3%)". When total is 0, float division yields
	    // NaN or infinity instead of throwing, and the label is hidden.
	    numType=String.format("%s(%s)", bean.count,df.format((float)bean.count/(float)total));
		holde.mProgressTv.setText(numType);
		if (isExpanded) {
			holde.imageView.setImageResource(R.drawable.base_arrow_up_icon);
		} else {
			holde.imageView.setImageResource(R.drawable.base_arrow_down_icon);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolde holde;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.activity_wc_detail_active_result_child, null);
			holde = new ChildViewHolde();
			holde.customGridView = (CustomGridView) convertView.findViewById(R.id.gridview);
			convertView.setTag(holde);
		}else {
			holde = (ChildViewHolde) convertView.getTag();
			if(holde == null) {
				convertView = inflater.inflate(R.layout.activity_wc_detail_active_result_child, null);
				holde = new ChildViewHolde();
				holde.customGridView = (CustomGridView) convertView.findViewById(R.id.gridview);
				convertView.setTag(holde);
			}
		}
		// A new member adapter is built from this group's list on every bind, so a reused child
		// row always shows the current group's users.
		WCActiveMemberAdapter mAdapter = new WCActiveMemberAdapter(mContext, childDatas.get(groupPosition));
		holde.customGridView.setAdapter(mAdapter);
		// groupPosition is final so the listener can read it, and the clicked position indexes the
		// same member list the grid was given.
		holde.customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent();
					// The action is the app's package name plus a fixed suffix, so the intent
					// resolves to whatever component declares that action; the user id travels as
					// a string extra named userid.
					intent.setAction(mContext.getPackageName()
							+ ".action.CONTACTS_DETAIL_ACTION");
					intent.putExtra("userid", childDatas.get(groupPosition).get(position).userId + "");
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		return convertView;

	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class ViewHolde{
		public ImageView imageView;
		public TextView mTitleTv;
		public TextView mProgressTv;
		public ProgressBar mProgressBar;
		public ProgressBar mProgressBar2;
	}
	
	class ChildViewHolde{
		CustomGridView customGridView;
	}

}
