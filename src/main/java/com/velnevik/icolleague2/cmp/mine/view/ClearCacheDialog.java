/*
 * Shows the fixed clear-cache layout as a dialog that closes on back press or an outside touch;
 * both constructors do the same setup and differ only in whether a theme is passed.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.velnevik.icolleague2.cmp.mine.R;

public class ClearCacheDialog extends Dialog {

	public ClearCacheDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.dialog_clear_cache, null));
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	public ClearCacheDialog(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.dialog_clear_cache, null));
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
}
