package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用提示框：标题、内容、可选的勾选框，以及确定 / 取消按钮。
 * 内容在代码中构建；setLayoutId 指定的布局（根视图为 ViewGroup）作为外层容器。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private String messageColor;
		private int gravity = Gravity.CENTER;
		private int layoutId;
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;
		private int iconVisibility = View.GONE;
		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 内容文字颜色，例如 "#333333"
		 */
		public Builder setMessageColor(String color) {
			this.messageColor = color;
			return this;
		}

		/**
		 * 内容文字的对齐方式
		 */
		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setLayoutId(int layoutId) {
			this.layoutId = layoutId;
			return this;
		}

		public Builder setCanceled(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTounchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		/**
		 * 勾选框（例如“不再提示”）的可见性：View.VISIBLE / View.GONE
		 */
		public Builder setIconVisibility(int visibility) {
			this.iconVisibility = visibility;
			return this;
		}

		public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
			this.onCheckedChangeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		private int dp(float value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					context.getResources().getDisplayMetrics());
		}

		private TextView createButton(CharSequence text, final CustomDialog dialog,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView button = new TextView(context);
			button.setText(text);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setTextColor(which == DialogInterface.BUTTON_POSITIVE ? Color.parseColor("#2F7FEB") : Color.parseColor("#666666"));
			button.setPadding(0, dp(12), 0, dp(12));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setBackgroundColor(Color.WHITE);
			content.setMinimumWidth(dp(270));

			if (!TextUtils.isEmpty(title)) {
				TextView titleTv = new TextView(context);
				titleTv.setText(title);
				titleTv.setGravity(Gravity.CENTER);
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				titleTv.setTextColor(Color.parseColor("#333333"));
				titleTv.setPadding(dp(16), dp(16), dp(16), 0);
				content.addView(titleTv);
			}
			if (!TextUtils.isEmpty(message)) {
				TextView messageTv = new TextView(context);
				messageTv.setText(message);
				messageTv.setGravity(gravity);
				messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				messageTv.setTextColor(TextUtils.isEmpty(messageColor) ? Color.parseColor("#666666") : Color.parseColor(messageColor));
				messageTv.setPadding(dp(16), dp(12), dp(16), dp(12));
				messageTv.setMovementMethod(LinkMovementMethod.getInstance());
				content.addView(messageTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (iconVisibility == View.VISIBLE) {
				CheckBox checkBox = new CheckBox(context);
				checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = dp(12);
				content.addView(checkBox, params);
			}
			if (positiveText != null || negativeText != null) {
				LinearLayout buttons = new LinearLayout(context);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				if (negativeText != null) {
					buttons.addView(createButton(negativeText, dialog, negativeListener, DialogInterface.BUTTON_NEGATIVE), weight);
				}
				if (positiveText != null) {
					buttons.addView(createButton(positiveText, dialog, positiveListener, DialogInterface.BUTTON_POSITIVE),
							new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				}
				content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			View root = content;
			if (layoutId != 0) {
				View container = LayoutInflater.from(context).inflate(layoutId, null);
				if (container instanceof ViewGroup) {
					((ViewGroup) container).addView(content);
					root = container;
				}
			}
			dialog.setContentView(root);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			return dialog;
		}
	}
}
