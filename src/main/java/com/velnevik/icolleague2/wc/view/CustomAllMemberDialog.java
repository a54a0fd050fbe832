package com.velnevik.icolleague2.wc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * 发布到“全员可见”前的确认对话框：标题、提示内容、“不再提醒”勾选框、确定/取消
 */
public class CustomAllMemberDialog extends Dialog {

    public CustomAllMemberDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private int iconVisibility = View.GONE;
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /** “不再提醒”勾选框是否显示（View.VISIBLE / View.GONE） */
        public Builder setIconVisibility(int visibility) {
            this.iconVisibility = visibility;
            return this;
        }

        /** “不再提醒”勾选状态变化 */
        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.onCheckedChangeListener = listener;
            return this;
        }

        public CustomAllMemberDialog create() {
            final CustomAllMemberDialog dialog = new CustomAllMemberDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding = DisplayUtil.dip2px(context, 16);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding / 2);

            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = new TextView(context);
                titleTv.setTextSize(18);
                titleTv.setGravity(Gravity.CENTER);
                titleTv.setText(title);
                layout.addView(titleTv);
            }
            TextView messageTv = new TextView(context);
            messageTv.setGravity(Gravity.CENTER);
            messageTv.setPadding(0, padding / 2, 0, padding / 2);
            messageTv.setText(message);
            layout.addView(messageTv);

            CheckBox checkBox = new CheckBox(context);
            checkBox.setText("不再提醒");
            checkBox.setVisibility(iconVisibility);
            checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
            layout.addView(checkBox);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            addButton(buttons, dialog, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(buttons, dialog, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }

        private void addButton(LinearLayout parent, final CustomAllMemberDialog dialog, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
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
            parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
