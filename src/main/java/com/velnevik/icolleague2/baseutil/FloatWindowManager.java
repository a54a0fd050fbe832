package com.velnevik.icolleague2.baseutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限：检查和打开系统授权页面
 */
public class FloatWindowManager {

	private static FloatWindowManager mInstance;

	public static synchronized FloatWindowManager getInstance() {
		if (mInstance == null) {
			mInstance = new FloatWindowManager();
		}
		return mInstance;
	}

	/**
	 * @return 没有悬浮窗权限、需要提示用户去开启时为 true
	 */
	public boolean checkOrTipPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return !Settings.canDrawOverlays(context);
		}
		return false;
	}

	/**
	 * 打开本应用的悬浮窗授权页面
	 */
	public void applyPermission(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + activity.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
