package com.velnevik.icolleague2.baseutil;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.view.CustomDialog;

/**
 * 运行时权限：检查、向系统申请、缺少权限时提示去设置
 */
public class PermissionUtil {

	/** 启动时需要的权限，三项都授予后才继续（SplashActivity / MainActivity 按下标检查结果） */
	public static final String[] PHONE_STATE_AND_STORAGE = new String[]{
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public static final String[] CAMERA = new String[]{Manifest.permission.CAMERA};

	public static final String[] STORAGE = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public static final String[] CONTACTS = new String[]{
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS};

	public static final String[] RECORD_AUDIO = new String[]{Manifest.permission.RECORD_AUDIO};

	public static final String[] RECORD_VEDIO = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO};

	public static final String[] LOCATION = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	public static final String[] PHONE = new String[]{Manifest.permission.CALL_PHONE};

	public static final String[] PHONE_STATE = new String[]{Manifest.permission.READ_PHONE_STATE};

	/**
	 * 是否已授予全部权限
	 */
	public static boolean hasPermission(Context context, String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 向系统申请权限，结果回到 activity 的 onRequestPermissionsResult
	 */
	public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * 向系统申请权限，结果交给 callback
	 */
	public static void requestPermission(Activity activity, String[] permissions, int requestCode,
			ActivityCompat.OnRequestPermissionsResultCallback callback) {
		if (callback == null) {
			requestPermission(activity, permissions, requestCode);
			return;
		}
		if (hasPermission(activity, permissions)) {
			int[] grantResults = new int[permissions.length];
			for (int i = 0; i < grantResults.length; i++) {
				grantResults[i] = PackageManager.PERMISSION_GRANTED;
			}
			callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		PermissionFragment fragment = new PermissionFragment();
		fragment.permissions = permissions;
		fragment.requestCode = requestCode;
		fragment.callback = callback;
		FragmentManager fm = activity.getFragmentManager();
		fm.beginTransaction().add(fragment, PermissionFragment.class.getName() + requestCode).commitAllowingStateLoss();
	}

	/**
	 * 只用于申请权限并把结果交给回调的无界面 Fragment
	 */
	public static class PermissionFragment extends Fragment {
		String[] permissions;
		int requestCode;
		ActivityCompat.OnRequestPermissionsResultCallback callback;

		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (permissions == null) {
				// 被系统重建时没有回调可交付
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, requestCode);
		}

		@Override
		public void onRequestPermissionsResult(int code, String[] perms, int[] grantResults) {
			if (callback != null) {
				callback.onRequestPermissionsResult(code, perms, grantResults);
			}
			if (getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}

	public static void showMissingPermissionDialog(Activity activity, String str, boolean finishActivity) {
		showMissingPermissionDialog(activity, str, true, finishActivity);
	}

	/**
	 * 缺少权限的提示框：“忽略”或“设置”（打开本应用的系统设置页）
	 *
	 * @param appendNotifyMsg str 不为空时，是否在后面加上“去设置中开启”的说明
	 * @param finishActivity  关闭提示框后是否结束 activity
	 */
	public static void showMissingPermissionDialog(final Activity activity, String str, boolean appendNotifyMsg,
			final boolean finishActivity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle(R.string.base_dialog_warnning).setCanceledOnTounchOutside(false).setCanceled(false);
		if (TextUtils.isEmpty(str)) {
			builder.setMessage(R.string.base_dialog_notifyMsg);
		} else if (appendNotifyMsg) {
			builder.setMessage(str + activity.getString(R.string.base_dialog_notifyMsg2));
		} else {
			builder.setMessage(str);
		}
		builder.setNegativeButton(R.string.base_label_ignore, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finishActivity) {
					activity.finish();
				}
			}
		}).setPositiveButton(R.string.base_label_set, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				if (finishActivity) {
					activity.finish();
				}
			}
		}).create().show();
	}
}
