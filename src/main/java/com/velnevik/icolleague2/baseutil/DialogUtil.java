package com.velnevik.icolleague2.baseutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 全局唯一的加载进度框，以及 Toast 提示
 */
public class DialogUtil {

	private static DialogUtil instance;

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private ProgressDialog mProgressDialog;

	/** 设置后一直有效，直到再次设置（传 null 清除） */
	private DialogInterface.OnCancelListener mOnCancelListener;

	private DialogUtil() {
	}

	public synchronized static DialogUtil getInstance() {
		if (instance == null) {
			instance = new DialogUtil();
		}
		return instance;
	}

	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			MAIN_HANDLER.post(runnable);
		}
	}

	public void showProgressDialog(Context context) {
		showProgressDialog(context, null);
	}

	/**
	 * 显示加载框，已有加载框时先关闭
	 */
	public void showProgressDialog(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				dismiss();
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				try {
					ProgressDialog dialog = new ProgressDialog(context);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setIndeterminate(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(true);
					if (!TextUtils.isEmpty(msg)) {
						dialog.setMessage(msg);
					}
					dialog.setOnCancelListener(mOnCancelListener);
					mProgressDialog = dialog;
					dialog.show();
				} catch (Exception e) {
					// 非 Activity 的 context 等无法显示窗口的情况
					mProgressDialog = null;
					e.printStackTrace();
				}
			}
		});
	}

	public void cancelProgressDialog() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	private void dismiss() {
		if (mProgressDialog != null) {
			try {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialog = null;
		}
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		mOnCancelListener = onCancelListener;
		final ProgressDialog dialog = mProgressDialog;
		if (dialog != null) {
			dialog.setOnCancelListener(onCancelListener);
		}
	}

	public boolean isDialogShowing() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	public static void showToast(final Context context, final String msg) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showCustomToast(final Context context, final String msg, final int gravity) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
				toast.setGravity(gravity, 0, 0);
				toast.show();
			}
		});
	}
}
