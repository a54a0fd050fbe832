/*
 * Serves as the base for adapters that hold a list of items and build one view per position.
 * Subclasses supply getItem and getView and use getRootView to inflate layouts without a parent.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * 适配器基类
 * 
 */
public abstract class BulletinAdapter<T> {

	private LayoutInflater mLayoutInflater;

	protected List<T> mData;

	public BulletinAdapter(Context context, List<T> data) {
		this.mData = data;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public abstract Object getItem(int position);

	public abstract View getView(int position);

	/**
	 * A null root means the layout's root layout attributes are not applied, so callers that need
	 * a size must set params themselves.
	 */
	protected View getRootView(int layoutId) {
		return mLayoutInflater.inflate(layoutId, null);
	}

}
