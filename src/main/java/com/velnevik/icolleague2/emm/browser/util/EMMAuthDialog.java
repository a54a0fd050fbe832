package com.velnevik.icolleague2.emm.browser.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * 网页 HTTP 认证对话框：标题、提示信息、用户名和密码输入框、确定/取消按钮
 */
public class EMMAuthDialog extends Dialog {

    public EMMAuthDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private int gravity = Gravity.LEFT;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private EditText userNameEditText;
        private EditText passWordEditText;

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

        /** 提示信息的对齐方式 */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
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

        /** create() 之后可用 */
        public EditText getUserNameEditText() {
            return userNameEditText;
        }

        /** create() 之后可用 */
        public EditText getPassWordEditText() {
            return passWordEditText;
        }

        public EMMAuthDialog create() {
            final EMMAuthDialog dialog = new EMMAuthDialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            int padding = DisplayUtil.dip2px(context, 16);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding / 2);

            TextView titleTv = new TextView(context);
            titleTv.setTextSize(18);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setText(title);
            titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            layout.addView(titleTv);

            TextView messageTv = new TextView(context);
            messageTv.setGravity(gravity);
            messageTv.setText(message);
            messageTv.setPadding(0, padding / 2, 0, padding / 2);
            messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            layout.addView(messageTv);

            userNameEditText = new EditText(context);
            userNameEditText.setSingleLine(true);
            userNameEditText.setHint(R.string.hint_name);
            layout.addView(userNameEditText);

            passWordEditText = new EditText(context);
            passWordEditText.setSingleLine(true);
            passWordEditText.setHint(R.string.hint_password);
            passWordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(passWordEditText);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            addButton(buttons, dialog, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(buttons, dialog, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            return dialog;
        }

        private void addButton(LinearLayout parent, final EMMAuthDialog dialog, String text,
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
