/*
 * Builds and shows modal confirmation dialogs through CustomDialog.Builder. The showDialog and
 * showActionDialog overloads fill in nulls and funnel into four full methods: one button without a
 * title, one button with a title, two buttons without a title, and two buttons with a title. Each
 * full method replaces empty button text with string resources and replaces null listeners with
 * one that only dismisses. Each makes the dialog uncancelable by back press or outside touch,
 * shows it and returns it. When isSystem is true, the window type is set by API level before show.
 * showPassWorld adds an identity-verification input and hands its EditText to the caller.
 */
package com.velnevik.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.velnevik.base.ui.R;
import com.velnevik.icolleague2.emmmine.util.CustomDialog;
import com.velnevik.sdktools.log.JQLogUtil;

public class EMMDialog {

	/**
	 * One button and no title: empty positiveText falls back to the confirm string, and a null
	 * listener becomes one that only dismisses. An exception while building returns null; a
	 * failure inside show() is only logged, and the unshown dialog is still returned.
	 */
	public static Dialog showDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener listener) {
		try {
			CustomDialog.Builder b = new CustomDialog.Builder(context);
			b.setMessage(message);
			b.setGravity(Gravity.CENTER);
			if (TextUtils.isEmpty(positiveText)) {
				positiveText = context.getString(R.string.jq_base_label_confirm);
			}
			if (listener == null) {
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			}
			b.setPositiveButton(positiveText, listener);
			CustomDialog dialog = b.create();
			// With both flags off, the back key and outside taps leave the dialog open, so a
			// button is the only way out; this is why a dismiss-only default listener is always
			// supplied.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			try {
				dialog.show();
			} catch (Exception e) {
				JQLogUtil.log(3, EMMDialog.class.getSimpleName(), "showDialog has a error", e);
			}
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Goes to the six-argument method with no button text, no listener and isSystem false.
	 */
	public static Dialog showDialog(Context context, String title, String message) {
		return showDialog(context, title, message, null, null, false);
	}

	/**
	 * Chains through the five-argument overload with a null title, so the default dialog title is
	 * used.
	 */
	public static Dialog showDialog(Context context, String message) {
		return showDialog(context, message, null, null, false);
	}

	public static Dialog showDialog(Context context, String message, boolean isSystem) {
		return showDialog(context, message, null, null, isSystem);
	}

	public static Dialog showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		return showDialog(context, message, null, listener, false);
	}

	public static Dialog showDialog(Context context, String message, DialogInterface.OnClickListener listener, boolean isSystem) {
		return showDialog(context, message, null, listener, isSystem);
	}

	public static Dialog showDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener listener, boolean isSystem) {
		return showDialog(context, null, message, positiveText, listener, isSystem);
	}

	/**
	 * Titled one-button dialog that every showDialog overload except the first four-argument one
	 * reaches. An empty title is replaced with the default title string. Exceptions are handled as
	 * in the first overload: null if building fails, logged and returned if show() fails.
	 */
	public static Dialog showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener listener, boolean isSystem) {
		try {
			CustomDialog.Builder b = new CustomDialog.Builder(context);
			if (TextUtils.isEmpty(title)) {
				b.setTitle(context.getString(R.string.jq_base_dialog_title));
			} else {
				b.setTitle(title);
			}
			b.setMessage(message);
			b.setGravity(Gravity.CENTER);
			if (TextUtils.isEmpty(positiveText)) {
				positiveText = context.getString(R.string.jq_base_label_confirm);
			}
			if (listener == null) {
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			}
			b.setPositiveButton(positiveText, listener);
			CustomDialog dialog = b.create();
			// The type is set on the created window before show(), so the window is added with it.
			if (isSystem) {
				int mTtpe = 2002;
				// API levels 19 to 23 inclusive use 2005, 26 and above the overlay type; others use 2002.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					mTtpe = 2005;
				} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					mTtpe = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
				// Any exception here lands in the outer catch, so the method returns null instead
				// of a dialog.
				dialog.getWindow().setType(mTtpe);
			}
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			try {
				dialog.show();
			} catch (Exception e) {
				JQLogUtil.log(3, EMMDialog.class.getSimpleName(), "showDialog has a error", e);
			}
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Two-button dialog without a title. This method has no try/catch, so a failure while building
	 * or in show() propagates to the caller. Empty button text falls back to the confirm and
	 * cancel strings, and null listeners become dismiss-only ones.
	 */
	public static Dialog showDialog(Context context, String message, String positiveText, String negativeText, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener negListener, boolean isSystem) {
		CustomDialog.Builder b = new CustomDialog.Builder(context);
		b.setMessage(message);
		b.setGravity(Gravity.CENTER);
		if (TextUtils.isEmpty(positiveText)) {
			positiveText = context.getString(R.string.jq_base_label_confirm);
		}
		if (TextUtils.isEmpty(negativeText)) {
			negativeText = context.getString(R.string.jq_base_label_cancel);
		}
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		if (negListener == null) {
			negListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		b.setPositiveButton(positiveText, listener);
		b.setNegativeButton(negativeText, negListener);
		CustomDialog dialog = b.create();
		if (isSystem) {
			// Same API-level window type choice as in the titled showDialog.
			int mTtpe = 2002;
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				mTtpe = 2005;
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				mTtpe = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
			dialog.getWindow().setType(mTtpe);
		}
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		return dialog;

	}

	/**
	 * Confirm/cancel dialog with default texts, a dismiss-only cancel button and no system window
	 * type.
	 */
	public static Dialog showActionDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		return showActionDialog(context, message, null, null, listener, null, false);
	}

	public static Dialog showActionDialog(Context context, String message, DialogInterface.OnClickListener listener, boolean isSystem) {
		return showActionDialog(context, message, null, null, listener, null, isSystem);
	}

	public static Dialog showActionDialog(Context context, String message, String positiveText, String negativeText, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener negListener, boolean isSystem) {
		return showActionDialog(context, null, message, positiveText, negativeText, listener, negListener, isSystem);
	}

	/**
	 * Custom positive text with the default cancel text and a dismiss-only cancel listener.
	 */
	public static Dialog showActionDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener listener, boolean isSystem) {
		return showActionDialog(context, message, positiveText, null, listener, null, isSystem);
	}

	/**
	 * Titled two-button dialog that every showActionDialog overload reaches. Like the untitled
	 * two-button showDialog, it lets exceptions propagate.
	 */
	public static Dialog showActionDialog(final Context context, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener negListener, boolean isSystem) {
		CustomDialog.Builder b = new CustomDialog.Builder(context);
		if (TextUtils.isEmpty(title)) {
			b.setTitle(context.getString(R.string.jq_base_dialog_title));
		} else {
			b.setTitle(title);
		}
		b.setMessage(message);
		b.setGravity(Gravity.CENTER);
		if (TextUtils.isEmpty(positiveText)) {
			positiveText = context.getString(R.string.jq_base_label_confirm);
		}
		if (TextUtils.isEmpty(negativeText)) {
			negativeText = context.getString(R.string.jq_base_label_cancel);
		}
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		if (negListener == null) {
			negListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		b.setPositiveButton(positiveText, listener);
		b.setNegativeButton(negativeText, negListener);

		CustomDialog dialog = b.create();
		if (isSystem) {
			int mTtpe = 2002;
			// Here levels 19 to 23 get 2005 and every other level keeps 2002; this method has no
			// branch for API 26 and above.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				mTtpe = 2005;
			}
			dialog.getWindow().setType(mTtpe);
		}
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static Dialog showActionDialog(final Context context, String message, String positiveText, String negativeText, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener negListener) {
		return showActionDialog(context, message, positiveText, negativeText, listener, negListener, false);
	}

	/**
	 * Shows a titled dialog with the builder's identity-verification mode on and a fixed prompt
	 * message. Confirm passes the builder's EditText to onClickListener as the clicked View and
	 * then dismisses. Cancel uses negListener or a dismiss-only default. Nothing is returned, and
	 * any exception is printed and swallowed.
	 */
	public static void showPassWorld(final Context context, final View.OnClickListener onClickListener, DialogInterface.OnClickListener negListener) {
		try {
			CustomDialog.Builder b = new CustomDialog.Builder(context);
			b.setVerifyIdentity(true);
			b.setTitle(context.getString(R.string.jq_base_dialog_title));
			b.setMessage(context.getString(R.string.jq_base_dialog_input_compression_pass_and_next));
			b.setGravity(Gravity.CENTER);
			String positiveText = context.getString(R.string.jq_base_label_confirm);
			String negativeText = context.getString(R.string.jq_base_label_cancel);
			b.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Fetched at click time, after create() has built the dialog's views.
					EditText edittext = b.getEditText();

					if (onClickListener != null) {
						// The caller runs before dismiss(), so it can read the entered text while
						// the dialog is still showing.
						onClickListener.onClick(edittext);
					}
					dialog.dismiss();
				}
			});
			if (negListener == null) {
				negListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			}
			b.setNegativeButton(negativeText, negListener);
			CustomDialog dialog = b.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
