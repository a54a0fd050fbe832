package com.velnevik.icolleague2.baseutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.CacheUtil;

/**
 * 状态栏、顶部栏样式与桌面角标
 */
public class ICViewUtil {

	/**
	 * 状态栏高度（px）
	 */
	private static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 状态栏透明、内容延伸到状态栏下；statusLayout（占位视图）的高度设为状态栏高度并使用顶部栏颜色
	 *
	 * @param lightStatusBar true 时状态栏使用深色图标（浅色背景）
	 */
	public static void setStatusBarTranslucentFullScreen(Activity activity, View statusLayout, boolean lightStatusBar) {
		if (activity == null) {
			return;
		}
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			window.getDecorView().setSystemUiVisibility(flags);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setTopStatusBarLayout(activity, statusLayout);
	}

	/**
	 * 状态栏占位视图：高度为状态栏高度，背景为顶部栏颜色
	 */
	public static void setTopStatusBarLayout(Activity activity, View statusLayout) {
		if (activity == null || statusLayout == null) {
			return;
		}
		ViewGroup.LayoutParams params = statusLayout.getLayoutParams();
		if (params != null) {
			params.height = getStatusBarHeight(activity);
			statusLayout.setLayoutParams(params);
		}
		String color = CacheUtil.getInstance().getAppData("top-backgroud-color");
		if (!TextUtils.isEmpty(color)) {
			statusLayout.setBackgroundColor(Color.parseColor(color));
		}
	}

	/**
	 * 状态栏颜色
	 *
	 * @param color          例如 "#2F7FEB"，为空时不变
	 * @param statusBarAlpha 叠加的黑色透明度 0-255
	 */
	public static void setColor(Activity activity, String color, int statusBarAlpha) {
		if (activity == null || TextUtils.isEmpty(color) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		int value = Color.parseColor(color);
		float a = 1 - statusBarAlpha / 255f;
		int red = (int) (Color.red(value) * a + 0.5);
		int green = (int) (Color.green(value) * a + 0.5);
		int blue = (int) (Color.blue(value) * a + 0.5);
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(Color.rgb(red, green, blue));
	}

	/**
	 * 顶部栏样式：背景（top-backgroud-img-name 图片优先，其次 top-backgroud-color）和文字颜色（top-text-color）
	 */
	public static void initTopLayoutStyle(Activity activity, View header) {
		if (activity == null || header == null) {
			return;
		}
		CacheUtil cache = CacheUtil.getInstance();
		String imgName = cache.getAppData("top-backgroud-img-name");
		int imgId = TextUtils.isEmpty(imgName) ? 0
				: activity.getResources().getIdentifier(imgName, "drawable", activity.getPackageName());
		if (imgId != 0) {
			header.setBackgroundResource(imgId);
		} else {
			String bgColor = cache.getAppData("top-backgroud-color");
			if (!TextUtils.isEmpty(bgColor)) {
				header.setBackgroundColor(Color.parseColor(bgColor));
			}
		}
		String textColor = cache.getAppData("top-text-color");
		if (!TextUtils.isEmpty(textColor)) {
			setTextColor(header, Color.parseColor(textColor));
		}
	}

	private static void setTextColor(View view, int color) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTextColor(group.getChildAt(i), color);
			}
		}
	}

	/**
	 * 页面的状态栏样式（与 BaseActivity.setNavBarStyle 相同，占位视图为 status_layout）
	 */
	public static void setNavBarStyle(Activity activity) {
		int id = activity.getResources().getIdentifier("status_layout", "id", activity.getPackageName());
		View statusLayout = id == 0 ? null : activity.findViewById(id);
		setStatusBarTranslucentFullScreen(activity, statusLayout,
				com.velnevik.icolleague2.utils.AppManagerUtil.getBooleanMetaDataByKey(activity, "STATUS_BAR_WHITE"));
	}

	/**
	 * 桌面图标角标（支持该广播的桌面），count 为 0 时清除
	 */
	public static void setShortcutBadger(Context context, int count) {
		if (context == null) {
			return;
		}
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null || launchIntent.getComponent() == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
		context.sendBroadcast(intent);
	}
}
