package com.nostra13.mutiimageloadder;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.List;

/**
 * Turns several bitmaps into one image for the given view; getMark returns that merge's
 * identifying mark.
 */
public interface MergeCallBack {
	
	/**
	 * merge the bitmaps
	 * @param list
	 * @param context
	 * @param iv
	 * @return
	 */
	public abstract Bitmap merge(List<Bitmap> list,Context context,ImageView iv);
	
	/**
	 * get ungiue mark
	 * @return
	 */
	public abstract String getMark();

}
