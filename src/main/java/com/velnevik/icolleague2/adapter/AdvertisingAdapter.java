/*
 * Pages through a list of prebuilt RelativeLayout views. Each page's view is added to the
 * container when instantiated and removed when destroyed. The view itself is returned as the page
 * key, so isViewFromObject can match pages by identity.
 */
package com.velnevik.icolleague2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class AdvertisingAdapter extends PagerAdapter {
	private ArrayList<RelativeLayout> mViewList;

	public AdvertisingAdapter(ArrayList<RelativeLayout> views) {
		this.mViewList = views;
	}

	@Override
	public int getCount() {
		if (mViewList != null) {
			return mViewList.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mViewList != null && !mViewList.isEmpty()) {
			// A view can have only one parent, so destroyItem removes this same view again before
			// the page can be instantiated a second time.
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		} else {
			return super.instantiateItem(container, position);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mViewList != null && !mViewList.isEmpty()) {
			container.removeView(mViewList.get(position));
		} else {
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the exact view object it added
		// to the container.
		return arg0 == arg1;
	}

}
