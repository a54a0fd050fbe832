package com.nostra13.mutiimageloadder.entity;

import android.graphics.Bitmap;

import com.velnevik.icolleague2.view.roundview.RoundedImageView;

import java.util.List;

/**
 * A loaded image on its way to the view that asked for it.
 */
public class Result {
	public Bitmap bitmap;
	public List<Bitmap> bitmaps;
	public String url;
	public RoundedImageView joinView;
	public String tag;

	public Result(Bitmap bitmap, String url, RoundedImageView joinView, String tag) {
		this.bitmap = bitmap;
		this.url = url;
		this.joinView = joinView;
		this.tag = tag;
	}
}
