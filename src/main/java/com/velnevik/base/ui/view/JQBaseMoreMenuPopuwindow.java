/*
 * Shows a drop-down menu of MoreMenuItemBean entries in a PopupWindow half as wide as
 * DisplayUtil.getWidthPixel reports. The constructor inflates the layout and builds the window
 * once. setmDatas swaps the list and rebuilds the adapter, and a tapped row's id is forwarded to
 * the JQBaseMoreItemOperate set by the caller. The context must be an Activity, because it is cast
 * to one when sizing the window.
 */
package com.velnevik.base.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnevik.base.ui.R;
import com.velnevik.base.ui.adapter.JQBaseMoreMenuItemAdapter;
import com.velnevik.base.ui.listen.JQBaseMoreItemOperate;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;

import java.util.ArrayList;

public class JQBaseMoreMenuPopuwindow {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<MoreMenuItemBean> mDatas;
	private JQBaseMoreMenuItemAdapter mAdapter;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private JQBaseMoreItemOperate mBaseMoreItemOperate;

	public void setBaseMoreItemOperate(JQBaseMoreItemOperate mBaseMoreItemOperate) {
		this.mBaseMoreItemOperate = mBaseMoreItemOperate;
	}

	/**
	 * A null list is stored as an empty one so later item lookups have a list to read. The adapter
	 * is rebuilt only once the list view exists; when called from the constructor, before
	 * initPopuwindow, initPopuwindow builds it instead.
	 */
	public void setmDatas(ArrayList<MoreMenuItemBean> mDatas) {
		if (mDatas==null)
			this.mDatas=new ArrayList<>();
		else
			this.mDatas = mDatas;
		if (mListView != null) {
			mAdapter = new JQBaseMoreMenuItemAdapter(mContext, this.mDatas);
			mListView.setAdapter(mAdapter);
		}
	}

	public JQBaseMoreMenuPopuwindow(Context mContext) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		initPopuwindow();
	}

	public JQBaseMoreMenuPopuwindow(Context mContext, ArrayList<MoreMenuItemBean> mDatas) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.setmDatas(mDatas);
		initPopuwindow();
	}

	public void initPopuwindow() {
		View mContentView = mInflater.inflate(R.layout.jq_base_more_menu_layout, null);
		// Setting a click listener makes the content view clickable, so taps on its empty area are
		// consumed there.
		mContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mListView = (ListView) mContentView.findViewById(R.id.listview);
		mAdapter = new JQBaseMoreMenuItemAdapter(mContext, mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mBaseMoreItemOperate != null) {
					// position indexes mDatas directly, so the adapter's rows must follow mDatas
					// order.
					mBaseMoreItemOperate.baseMoreMenuItemOperate(mDatas.get(position).id);
				}
			}
		});
		mPopupWindow = new PopupWindow(mContentView, (DisplayUtil.getWidthPixel((Activity) mContext)) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable, together with outside-touchable and focusable, lets a tap
		// outside close the popup.
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}

	public void show(View anchor, int offsetX, int offsetY) {
		if (mPopupWindow != null)
			mPopupWindow.showAsDropDown(anchor, offsetX, offsetY);
	}

	public void show(View anchor) {
		// Shifts the popup left so its right edge sits dip2px(6) past the anchor's right edge.
		// With a reported width of 1080, an anchor 120 wide and dip2px giving 18, offsetX is -(540
		// - 120 - 18) = -402, so the 540-wide popup ends at the anchor's right edge plus 18.
		show(anchor, -((DisplayUtil.getWidthPixel(mContext)) / 2 - anchor.getWidth() - DisplayUtil.dip2px(mContext, 6)), DisplayUtil.dip2px(mContext, 0));

	}

	public void dismiss() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
		// The window is dropped, so later show() calls do nothing until initPopuwindow runs again.
		mPopupWindow = null;
	}
}
