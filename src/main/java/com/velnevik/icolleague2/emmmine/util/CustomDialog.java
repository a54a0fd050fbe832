package com.velnevik.icolleague2.emmmine.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretia.base.listener.EMMClickListener;
import com.velnevik.icolleague2.emmmine.SXBankClickListener;
import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * EMM 通用对话框：标题、内容（文本或网页）、可选的输入框（单个输入 / 验证身份 / 修改密码三个输入）、
 * 可选的提示列表，以及确定、取消按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private int gravity = -1;
        private boolean editable;
        private boolean verifyIdentity;
        private boolean resetPassword;
        private boolean isWebView;
        private boolean isAllSecurePolicyNotice;
        private ListAdapter adapter;
        private EMMClickListener linkClickListener;
        private SXBankClickListener sxBankClickListener;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private EditText editText;
        private EditText editTextTwo;
        private EditText editTextThree;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** 内容的对齐方式 */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** 显示一个输入框 */
        public Builder setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        /** 显示一个密码输入框（验证身份） */
        public Builder setVerifyIdentity(boolean verifyIdentity) {
            this.verifyIdentity = verifyIdentity;
            return this;
        }

        /** 显示原密码、新密码、确认新密码三个输入框 */
        public Builder setResetPassword(boolean resetPassword) {
            this.resetPassword = resetPassword;
            return this;
        }

        /** 内容为网页（html） */
        public Builder setIsWebView(boolean isWebView) {
            this.isWebView = isWebView;
            return this;
        }

        /** 显示提示列表（setAdapter 的内容） */
        public Builder setIsAllSecurePolicyNotice(boolean isAllSecurePolicyNotice) {
            this.isAllSecurePolicyNotice = isAllSecurePolicyNotice;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /** 内容中的链接被点击 */
        public Builder setLinkClickListener(EMMClickListener linkClickListener) {
            this.linkClickListener = linkClickListener;
            return this;
        }

        public Builder setSXBankClickListener(SXBankClickListener sxBankClickListener) {
            this.sxBankClickListener = sxBankClickListener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        /** text 为空时不显示取消按钮 */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        /** create() 之后可用：第一个输入框 */
        public EditText getEditText() {
            return editText;
        }

        /** create() 之后可用：修改密码时的新密码输入框 */
        public EditText getEditTextTwo() {
            return editTextTwo;
        }

        /** create() 之后可用：修改密码时的确认新密码输入框 */
        public EditText getEditTextThree() {
            return editTextThree;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding = DisplayUtil.dip2px(context, 16);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding / 2);

            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = new TextView(context);
                titleTv.setTextSize(18);
                titleTv.setGravity(android.view.Gravity.CENTER);
                titleTv.setText(title);
                layout.addView(titleTv);
            }

            if (!TextUtils.isEmpty(message)) {
                if (isWebView) {
                    WebView webView = new WebView(context);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (linkClickListener != null) {
                                linkClickListener.clickLink(dialog, title, url);
                            }
                            return true;
                        }
                    });
                    webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
                    layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dip2px(context, 240)));
                } else {
                    TextView messageTv = new TextView(context);
                    messageTv.setPadding(0, padding / 2, 0, padding / 2);
                    if (gravity != -1) {
                        messageTv.setGravity(gravity);
                    }
                    messageTv.setText(linkClickListener == null ? message : linkText(dialog, message));
                    if (linkClickListener != null) {
                        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    layout.addView(messageTv);
                }
            }

            if (isAllSecurePolicyNotice && adapter != null) {
                ListView listView = new ListView(context);
                listView.setAdapter(adapter);
                layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (editable || verifyIdentity || resetPassword) {
                editText = createEditText(verifyIdentity || resetPassword);
                layout.addView(editText);
            }
            if (resetPassword) {
                editTextTwo = createEditText(true);
                editTextThree = createEditText(true);
                layout.addView(editTextTwo);
                layout.addView(editTextThree);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            addButton(buttons, dialog, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(buttons, dialog, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }

        private EditText createEditText(boolean password) {
            EditText et = new EditText(context);
            et.setSingleLine(true);
            if (password) {
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            return et;
        }

        /**
         * 文本中的网址可点击，点击交给 linkClickListener
         */
        private CharSequence linkText(final DialogInterface dialog, String text) {
            SpannableString spannable = new SpannableString(text);
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
            for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        linkClickListener.clickLink(dialog, title, span.getURL());
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        private void addButton(LinearLayout parent, final CustomDialog dialog, String text,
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
