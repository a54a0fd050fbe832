/*
 * Fills each bulletin row with one string from the list held by the BulletinAdapter base,
 * optionally with a fixed icon.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;

import java.util.List;

public class SimpleBulletinAdapter extends BulletinAdapter<String> {
	/**
	 * 0 means no icon; only a positive resource id is applied.
	 */
	private int mImageDrawableID = 0;
	
	public SimpleBulletinAdapter(Context context, List<String> infos) {
		this(context, infos, 0);
	}

	public SimpleBulletinAdapter(Context context, List<String> infos, int id) {
		super(context, infos);
		this.mImageDrawableID = id;
	}

	@Override
	public View getView(int index) {
		View view = super.getRootView(R.layout.base_bullentin_item);
		ImageView image = (ImageView)view.findViewById(R.id.iv_image);
		TextView tv = (TextView)view.findViewById(R.id.tv_content);
	    
		// With no icon id, the image keeps whatever visibility the row layout gives it.
		if (mImageDrawableID > 0) {
			image.setImageResource(mImageDrawableID);
			image.setVisibility(View.VISIBLE);
		}
		
		String info = this.mData.get(index);
		tv.setText(info);
		return view;
	}

	/**
	 * An index outside the list makes get throw; the exception is printed and null is returned.
	 */
	@Override
	public Object getItem(int arg0) {
		try{
			return this.mData.get(arg0);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
