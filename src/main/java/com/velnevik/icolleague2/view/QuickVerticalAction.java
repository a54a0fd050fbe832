package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 竖排的弹出菜单（公众号子菜单），显示在锚点视图上方，每项有自己的点击事件
 */
public class QuickVerticalAction {

	private final Context mContext;

	private final LinearLayout mTrack;

	private final PopupWindow mWindow;

	/**
	 * @param orientation 0 横排，1 竖排
	 */
	public QuickVerticalAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setStroke(1, Color.parseColor("#DDDDDD"));
		bg.setCornerRadius(dp(4));
		mTrack.setBackground(bg);
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
	}

	public void addActionItem(ActionItem item, View.OnClickListener listener) {
		TextView view = new TextView(mContext);
		view.setText(item.getTitle());
		view.setTextColor(Color.parseColor("#333333"));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.setGravity(Gravity.CENTER);
		view.setPadding(dp(16), dp(10), dp(16), dp(10));
		view.setOnClickListener(listener);
		mTrack.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示在 anchor 上方居中，margin 为与 anchor 的间距（px）
	 */
	public void show(View anchor, int margin) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = Math.max(mTrack.getMeasuredWidth(), anchor.getWidth());
		mWindow.setWidth(width);
		int x = location[0] + (anchor.getWidth() - width) / 2;
		int y = location[1] - mTrack.getMeasuredHeight() - margin;
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
