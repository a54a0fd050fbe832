/*
 * Wraps one Toast whose inflated custom view holds an optional image and a text, centred on
 * screen; show() fills both and can be called repeatedly on the same instance.
 */
package com.velnevik.base.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.ui.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

public class JQCustomToast {

	private Toast toast;
	private ImageView toastIv;
	private TextView toastTv;

	public JQCustomToast(Context context) {
		this(context, R.layout.jq_base_custom_toast);
	}

	private boolean canceled = true;

	/**
	 * The layout must contain toast_image and toast_text views, because show() uses both fields
	 * directly.
	 */
	public JQCustomToast(Context context, int layoutid) {

		View view = LayoutInflater.from(context).inflate(layoutid, null);
		toastIv = (ImageView) view.findViewById(R.id.toast_image);
		toastTv = (TextView) view.findViewById(R.id.toast_text);
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);

	}

	public void show(String text, int redId, int duration) {
		// Only positive resource ids show the image; 0 or less hides it. The 100 dp minimum text
		// width set here stays in place when a later call hides the image.
		if (redId > 0) {
			toastIv.setImageResource(redId);
			toastIv.setVisibility(View.VISIBLE);
			toastTv.setMinWidth(DisplayUtil.dip2px(toastTv.getContext(), 100));
		} else {
			toastIv.setVisibility(View.GONE);
		}
		toastTv.setText(text);
		// duration goes straight to Toast, so it should be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(duration);

		toast.show();
	}

}
