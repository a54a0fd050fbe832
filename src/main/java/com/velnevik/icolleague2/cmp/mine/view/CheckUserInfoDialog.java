/*
 * Builds a warning dialog from an inflated layout whose title and message both come from one
 * content string. A caller makes a Builder, sets the content and optional button listeners, then
 * calls create, which wires the Sure and Cancel views so that each runs its listener and then
 * dismisses the dialog. Content may hold a title and a body joined by "&&&&"; otherwise the title
 * falls back to the warning string resource.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mine.R;

public class CheckUserInfoDialog extends Dialog {
	public CheckUserInfoDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CheckUserInfoDialog(Context context) {
		super(context);
	}
	
	public static class Builder {
		private Context context;
		private String content;
		/**
		 * Both flags start true and have no setters here, so every built dialog closes on back
		 * press and on touches outside it.
		 */
		private boolean canceledOnTounchOutside = true;
		private boolean canceled = true;
		private int layoutId = R.layout.dialog_check_user_info;
		
		private android.content.DialogInterface.OnClickListener positiveButtonClickListener;
		private android.content.DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The stored content is read only when create runs, so setting it after create leaves an
		 * already built dialog unchanged.
		 */
		public void setContent(String content) {
			this.content = content;
		}

		public Builder setPositiveButton(android.content.DialogInterface.OnClickListener positiveButtonClickListener) {
			this.positiveButtonClickListener = positiveButtonClickListener;
			return this;
		}

		public Builder setNegativeButton(android.content.DialogInterface.OnClickListener negativeButtonClickListener) {
			this.negativeButtonClickListener = negativeButtonClickListener;
			return this;
		}

		public CheckUserInfoDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CheckUserInfoDialog dialog = new CheckUserInfoDialog(context, R.style.customDialog);
			View layout = inflater.inflate(layoutId, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			String title = context.getString(R.string.base_dialog_warnning);
			String content = this.content;
			// "Notice&&&&Fill in your phone" gives title "Notice" and that body; "A&&&&B&&&&C"
			// gives "A" and "B" and drops "C"; "A&&&&" splits into one part, so strs[1] throws and
			// is caught with the title already "A" and the body still the whole string.
			if(!TextUtils.isEmpty(content)) {
				/**获取标题与内容的字符串,用"&&&&"分割*/
				if(content.lastIndexOf("&&&&") > -1) {
					try {
						String[] strs = content.split("&&&&");
						title = strs[0];
						content = strs[1];
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			((TextView) layout.findViewById(R.id.dialogTitle)).setText(title);
			((TextView) layout.findViewById(R.id.dialogContent)).setText(content);
			layout.findViewById(R.id.dialogSure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, so it still sees the dialog showing; with
					// no listener set the button just closes it.
					if(positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				}
			});
			layout.findViewById(R.id.dialogCancel).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							if(negativeButtonClickListener != null) {
								negativeButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
							dialog.dismiss();
						}
					});
			dialog.setContentView(layout);
			dialog.setCancelable(canceled);
			dialog.setCanceledOnTouchOutside(canceledOnTounchOutside);
			return dialog;
		}
	}
}
