package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按消息等处弹出的快捷菜单（显示在锚点视图上方）
 */
public class QuickAction {

	public static final int HORIZONTAL = 0;

	public static final int VERTICAL = 1;

	/**
	 * 菜单项点击回调
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, String actionId);
	}

	/**
	 * 菜单关闭回调
	 */
	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context mContext;

	private final List<ActionItem> mItems = new ArrayList<>();

	private final LinearLayout mTrack;

	private final PopupWindow mWindow;

	private OnActionItemClickListener mItemClickListener;

	private OnDismissListener mDismissListener;

	/**
	 * @param orientation HORIZONTAL（0）或 VERTICAL（1）
	 */
	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#E6333333"));
		bg.setCornerRadius(dp(4));
		mTrack.setBackground(bg);
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
	}

	public void addActionItem(ActionItem item) {
		final int pos = mItems.size();
		mItems.add(item);
		TextView view = new TextView(mContext);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.setGravity(Gravity.CENTER);
		view.setPadding(dp(12), dp(8), dp(12), dp(8));
		final String actionId = item.getActionId();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				dismiss();
			}
		});
		mTrack.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * 显示在 anchor 上方居中，上方空间不够时显示在下方
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = mTrack.getMeasuredWidth();
		int height = mTrack.getMeasuredHeight();
		int x = location[0] + (anchor.getWidth() - width) / 2;
		int y = location[1] - height;
		if (y < 0) {
			y = location[1] + anchor.getHeight();
		}
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
