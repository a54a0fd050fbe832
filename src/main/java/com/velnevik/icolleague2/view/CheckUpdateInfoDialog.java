/*
 * Builds a themed update-notice dialog from a layout resource. The nested Builder collects the
 * text, two click listeners and two update flags. create() then inflates the layout, fills in the
 * title and content, wires three buttons to those listeners and sets what is visible from the
 * flags. create() reads the text and flags once, so their setters must run before it, while the
 * click handlers read the listener fields only at click time. Content may carry a title and a body
 * joined by "&&&&"; without that marker the whole string becomes the title and the body and
 * buttons are hidden.
 */
package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;

public class CheckUpdateInfoDialog extends Dialog {

	public CheckUpdateInfoDialog(Context context, int theme) {
		super(context, theme);
	}

	public CheckUpdateInfoDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		private Context context;
		private String content;

		/**
		 * No setter in the Builder changes these two flags, so every dialog from create() is
		 * cancelable, including by a touch outside it.
		 */
		private boolean canceledOnTounchOutside = true;
		private boolean canceled = true;
		/**
		 * When true, create() relabels the ignore button and hides the close button; when update
		 * is false, create() hides the whole button_layout.
		 */
		private boolean isForceUpdate = false;
		private boolean update = true;
		private int layoutId =  R.layout.dialog_check_update_info;

		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Returns void rather than the Builder, so it can't be chained with the other setters.
		 */
		public void setContent(String content) {
			this.content = content;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setisForceUpdate(boolean isForceUpdate) {
			this.isForceUpdate = isForceUpdate;
			return this;
		}
		
		/**
		 * Despite its parameter name, this sets update, which controls button_layout visibility,
		 * not force mode.
		 */
		public Builder setUpdate(boolean isForceUpdate) {
			this.update = isForceUpdate;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CheckUpdateInfoDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CheckUpdateInfoDialog dialog = new CheckUpdateInfoDialog(context, R.style.customDialog);

			// Inflated with no parent, so the WRAP_CONTENT params are supplied explicitly on the
			// next line.
			View layout = inflater.inflate(layoutId, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The default title stays when content is null or empty; in that case dialogContent
			// and the buttons keep whatever visibility the layout file gives them.
			String title = context.getString(R.string.base_dialog_warnning);
			String content = this.content;

			// content in the form "title&&&&content" shows both parts; otherwise it is shown as the title only
			if (!TextUtils.isEmpty(content)) {
				if (this.content.lastIndexOf("&&&&") > -1) {
					try {
						// Example: "New version&&&&Fixes" gives the title "New version" and the
						// content "Fixes". If nothing follows the marker, split drops the trailing
						// empty string and s[1] throws. The exception is caught after the title is
						// set, so content stays the whole string and no visibility is changed.
						String[] s = this.content.split("&&&&");
						title = s[0];
						content = s[1];
						layout.findViewById(R.id.dialogContent).setVisibility(
								View.VISIBLE);
						layout.findViewById(R.id.dialogSure).setVisibility(
								View.VISIBLE);
						layout.findViewById(R.id.dialog_ignore).setVisibility(
								View.VISIBLE);
						layout.findViewById(R.id.mid_view).setVisibility(
								View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					title = this.content;
					layout.findViewById(R.id.dialogContent).setVisibility(
							View.GONE);
					layout.findViewById(R.id.dialogSure).setVisibility(
							View.GONE);
					layout.findViewById(R.id.dialog_ignore).setVisibility(
							View.GONE);
					layout.findViewById(R.id.mid_view).setVisibility(View.GONE);
				}
			}
			
			// Close and ignore both call the negative listener, told apart by the constant:
			// BUTTON_NEGATIVE here, BUTTON_NEUTRAL for ignore. None of the three handlers
			// dismisses the dialog, so the listener must do so.
			layout.findViewById(R.id.dialog_close).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
			((TextView) layout.findViewById(R.id.dialogTitle)).setText(title);
			((TextView) layout.findViewById(R.id.dialogContent)).setText(content);
			layout.findViewById(R.id.dialog_ignore).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
			layout.findViewById(R.id.dialogSure).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
			// This runs after the content branch above, so update=false hides button_layout even
			// when the marker made the buttons visible.
			if(this.update){
				layout.findViewById(R.id.button_layout).setVisibility(
						View.VISIBLE);
			}else{
				layout.findViewById(R.id.button_layout).setVisibility(
						View.GONE);
			}
			// Forced update shows the base_label_exist_app text on the ignore button and removes
			// dialog_close, so only the other two buttons can reach a listener.
			if (isForceUpdate) {
				((TextView) layout.findViewById(R.id.dialog_ignore)).setText(R.string.base_label_exist_app);
				layout.findViewById(R.id.dialog_close).setVisibility(
						View.GONE);
			}
			dialog.setContentView(layout);
			dialog.setCancelable(canceled);
			dialog.setCanceledOnTouchOutside(canceledOnTounchOutside);
			return dialog;
		}

	}
}
