package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的操作菜单：依次添加菜单项，最下面是“取消”
 */
public class ActionSheet {

	private final Context mContext;

	/** 各菜单项的文字，按添加顺序 */
	public List<String> mItemKeys = new ArrayList<>();

	private final List<View.OnClickListener> mListeners = new ArrayList<>();

	private Dialog mDialog;

	public ActionSheet(Context context) {
		this.mContext = context;
	}

	public void addMenuItem(int textResId, View.OnClickListener listener) {
		addMenuItem(mContext.getString(textResId), listener);
	}

	public void addMenuItem(String text, View.OnClickListener listener) {
		mItemKeys.add(text);
		mListeners.add(listener);
	}

	public int getItemSize() {
		return mItemKeys.size();
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
	}

	private TextView createItem(String text) {
		TextView item = new TextView(mContext);
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setTextColor(Color.parseColor("#333333"));
		item.setBackgroundColor(Color.WHITE);
		item.setPadding(0, dp(14), 0, dp(14));
		return item;
	}

	public void show() {
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		itemParams.bottomMargin = 1;
		for (int i = 0; i < mItemKeys.size(); i++) {
			TextView item = createItem(mItemKeys.get(i));
			final View.OnClickListener listener = mListeners.get(i);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
			root.addView(item, itemParams);
		}
		TextView cancel = createItem(mContext.getString(R.string.base_label_cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = dp(8);
		root.addView(cancel, cancelParams);
		mDialog.setContentView(root);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		mDialog.show();
	}
}
