/*
 * Static helpers that build and show this module's dialogs. Most of them configure a
 * CustomDialog.Builder with a title, message, centred gravity and buttons, then create the dialog,
 * make it non-cancelable and show it. The flow-tip and share-type dialogs instead inflate a layout
 * into a plain Dialog. When the context is not an Activity, or the caller asks for a system
 * window, each shared path first changes the window type to an overlay type chosen by API level.
 * The many overloads funnel into a few full versions that fill in default texts and dismiss-only
 * listeners. Failure prompts map a response status code either to a fatal dialog or to a dialog
 * whose confirm button sends a local broadcast ("emm_out_of_date" or "emm_logout").
 */
package com.velnevik.icolleague2.emmmine.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.base.listener.EMMClickListener;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.config.EMMConfig;
import com.lanretia.config.constant.ResponseStatus;
import com.velnevik.icolleague2.emmmain.util.KeyPinStore;
import com.lanretia.log.DebugLogger;
import com.velnevik.icolleague2.adapter.BaseMessageAdapter;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.SXBankClickListener;

import java.util.HashMap;
import java.util.List;

/**
 * 弹出定制通用对话框，适用于暴露设置页面、身份验证、没有标题的单按钮对话框
 */
public class EMMDialog {

    /**
     * 显示暴露服务器地址设置界面
     */
    public static void showServerSettingDialog(final Context context, DialogInterface.OnClickListener listener) {
        // The builder is final so that the anonymous listeners below can reach its EditText when a
        // button is clicked, after the dialog is already showing.
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.server_title));
        builder.setMessage(context.getString(R.string.server_note));
        builder.setGravity(Gravity.CENTER);
        builder.setEditable(true);
        // A caller-supplied listener fully replaces the default save logic below. The reset button
        // is attached in either case.
        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The address is read when the button is clicked, not when the dialog is
                    // built.
                    String addressUrl = builder.getEditText().getText().toString();
                    // Empty input only shows a toast and leaves the dialog open. The dialog is
                    // dismissed only after a non-empty address has been entered.
                    if (!TextUtils.isEmpty(addressUrl)) {
                        dialog.dismiss();
                        // The address is stored under the config key "serverip", the same key that
                        // the reset button clears.
                        EMMConfig.saveConfig(context, "serverip", addressUrl);
                        DialogUtil.showToast(context, context.getString(R.string.server_modify_success));
                        try {
                            // Once the address changes, the KeyPinStore contents are cleared. Any
                            // exception is only printed, and the address saved above stays in
                            // place.
                            KeyPinStore.getInstance(context).clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogUtil.showToast(context, context.getResources().getString(R.string.emm_baseui_server_address_not_empty));
                    }

                }
            };
        }
        // The positive button gets either the caller's listener or the default save listener built
        // above.
        builder.setPositiveButton(context.getString(R.string.sure), listener);
        builder.setNegativeButton(context.getString(R.string.emm_reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = builder.getEditText();
                // Reset writes an empty string under "serverip" and then reloads the field from
                // config. The field therefore shows whatever EMMConfig.getConfig returns for that
                // key after the empty write.
                EMMConfig.saveConfig(context, "serverip", "");
                editText.setText(EMMConfig.getConfig(context, "serverip"));
            }
        });
        // The dialog is created and shown at once. No reference is returned, so only the buttons
        // can close it.
        builder.create().show();
    }

    /**
     * 显示身份验证界面
     */
    public static void showAuthenticateDialog(final Context context,
                                              final View.OnClickListener onClickListener) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setVerifyIdentity(true);
        builder.setTitle(context.getString(R.string.dialog_title_verify));

        builder.setMessage(context.getString(R.string.privilege_code));
        builder.setGravity(Gravity.CENTER);
        final String positive = context.getString(R.string.sure);
        final String negative = context.getString(R.string.cancel);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = builder.getEditText();
                // Empty input shows a toast and keeps the dialog open. Otherwise the callback runs
                // first and the dialog is dismissed afterwards.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    if (onClickListener != null) {
                        // The EditText itself is passed as the View argument, so the caller reads
                        // the entered code from it.
                        onClickListener.onClick(editText);
                    }
                    dialog.dismiss();
                } else {
                    DialogUtil.showToast(context, context.getResources().getString(R.string.privilege_code_not_empty));
                }
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final CustomDialog dialog = builder.create();
        // Because the dialog is non-cancelable and ignores outside touches, only the two buttons
        // can close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * 显示提示对话框，点击按钮均可以关闭对话框或执行一个操作
     */
    public static Dialog showActionDialog(final Context context, final String message, final String confirmText, String cancelText,
                                          OnClickListener confirmListener, final OnClickListener cancelListener) {
        // Passes useSystemWindow false, which still yields an overlay window when the context is
        // not an Activity (see the check in the full overload).
        return showActionDialog(context, message, confirmText, cancelText, confirmListener, cancelListener, false);
    }

    /**
     * @param title           标题
     */
    public static Dialog showActionDialog(final Context context, final String title, final String message, final String confirmText, final String cancelText,
                                          final OnClickListener confirmListener, final OnClickListener cancelListener, final boolean useSystemWindow) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(TextUtils.isEmpty(title) ? context.getString(R.string.dialog_title) : title);
        builder.setMessage(message);
        builder.setGravity(Gravity.CENTER);
        String yes = TextUtils.isEmpty(confirmText) ? context.getString(R.string.sure) : confirmText;
        String no = TextUtils.isEmpty(cancelText) ? context.getString(R.string.cancel) : cancelText;
        // A null listener is replaced by one that only dismisses, so each button closes the dialog
        // when the caller gives no action. A caller-supplied listener must dismiss the dialog
        // itself if it should close.
        OnClickListener yesListener = confirmListener == null ? new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : confirmListener;
        OnClickListener noListener = cancelListener == null ? new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : cancelListener;
        builder.setPositiveButton(yes, yesListener);
        builder.setNegativeButton(no, noListener);
        final CustomDialog dialog = builder.create();
        // A context that is not an Activity, or a caller that asks for it, gets a system-level
        // window type. On API 26 and above the type is TYPE_APPLICATION_OVERLAY. On API 19 to 23
        // it is TYPE_TOAST. Every other level, meaning below 19 or 24 to 25, keeps TYPE_PHONE. For
        // example, API 24 fails both range checks and stays TYPE_PHONE.
        if ((!(context instanceof Activity)) || useSystemWindow) {
            int type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.M && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            // The type is set before show() so that the window is added with it.
            dialog.getWindow().setType(type);
        }
        // The back key and outside touches are ignored, so closing is left to the button
        // listeners.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // show() is called with no main-thread check and no try/catch, so any exception it throws
        // reaches the caller. The dialog is returned so the caller can dismiss it later.
        dialog.show();
        return dialog;
    }

    /**
     * 显示提示对话框，无标题
     */
    public static Dialog showActionDialog(Context context, final String message, final String confirmText, String cancelText,
                                          OnClickListener confirmListener, OnClickListener cancelListener, boolean useSystemWindow) {
        // Passing a null title means the full overload shows the default R.string.dialog_title.
        return showActionDialog(context, null, message, confirmText, cancelText, confirmListener, cancelListener, useSystemWindow);
    }

    /**
     * 显示提示对话框，点击按钮均可以关闭对话框或执行一个操作
     */
    public static Dialog showActionDialog(Context context, final String message, OnClickListener confirmListener) {
        // Null button texts and a null cancel listener give the default labels and a dismiss-only
        // cancel button. Only the confirm action is the caller's.
        return showActionDialog(context, message, null, null, confirmListener, null);
    }
    /**
     * Same as the overload above, except that the caller chooses whether a system overlay window
     * is used.
     */
    public static Dialog showActionDialog(Context context, final String message, OnClickListener confirmListener, boolean useSystemWindow) {
        return showActionDialog(context, message, null, null, confirmListener, null, useSystemWindow);
    }
    /**
     * Lets the caller set the confirm label. The cancel label and cancel listener fall back to
     * their defaults.
     */
    public static Dialog showActionDialog(Context context, final String message, final String confirmText, OnClickListener confirmListener, boolean useSystemWindow) {
        return showActionDialog(context, message, confirmText, null, confirmListener, null,useSystemWindow);
    }

    /**
     * 有复选框的dialog
     */
    public static Dialog showAllTipsDialog(Context context, List<HashMap<String,String>> checkBoxInfos,String title,String message,  final String confirmText, OnClickListener confirmListener,  boolean useSystemWindow) {
        // The dialog is built only on the main looper. On any other thread, including one with no
        // Looper (where myLooper() is null), it returns null without showing anything, so callers
        // must handle a null result.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 异步线程中显示Dialog，排除该问题
            DebugLogger.log(Log.DEBUG, "EMMDialog", "showDialog Looper.myLooper() != Looper.getMainLooper()");
            return null;
        }
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);

        String titleString = TextUtils.isEmpty(title) ? context.getString(R.string.dialog_title) : title;
        builder.setIsAllSecurePolicyNotice(true);
        // Each HashMap in checkBoxInfos becomes one row rendered with R.layout.base_tips_item
        // through BaseMessageAdapter, which is handed to the builder.
        BaseMessageAdapter adapter = new BaseMessageAdapter(context,R.layout.base_tips_item,checkBoxInfos);
        builder.setAdapter(adapter);
        builder.setTitle(titleString);
        builder.setMessage(message);
        builder.setGravity(Gravity.CENTER);
        String yes = TextUtils.isEmpty(confirmText) ? context.getString(R.string.sure) : confirmText;
        // With no listener, the single button only dismisses.
        OnClickListener yesListener = confirmListener == null ? new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : confirmListener;

        // Only a positive button is set. With a non-cancelable dialog, that button is the only way
        // to close it.
        builder.setPositiveButton(yes, yesListener);

        final CustomDialog dialog = builder.create();

        // Window-type selection is the same as in showActionDialog: OVERLAY from API 26, TOAST for
        // API 19 to 23, otherwise PHONE.
        if ((!(context instanceof Activity)) || useSystemWindow) {
            int type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.M && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            dialog.getWindow().setType(type);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A failing show() is logged and swallowed. The dialog object is still returned even
        // though it may not be showing.
        try {
            dialog.show();
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, EMMDialog.class.getSimpleName(), "showDialog has a error",e);
        }

        return dialog;
    }


    /**
     * 显示普通的提示消息，可设置按钮文字
     */
    public static Dialog showDialog(Context context, String title, String message, final String confirmText,
                                    final OnClickListener listener, boolean useSystemWindow) {
        // Off the main thread this returns null and shows nothing; the same guard appears in
        // showAllTipsDialog and showMsgDialog.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 异步线程中显示Dialog，排除该问题
            DebugLogger.log(Log.DEBUG, "EMMDialog", "showDialog Looper.myLooper() != Looper.getMainLooper()");
            return null;
        }
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);

        String titleString = TextUtils.isEmpty(title) ? context.getString(R.string.dialog_title) : title;

        builder.setTitle(titleString);
        builder.setMessage(message);
        builder.setGravity(Gravity.CENTER);
        String yes = TextUtils.isEmpty(confirmText) ? context.getString(R.string.sure) : confirmText;
            // A null listener becomes a dismiss-only listener, so the single button always closes
            // the dialog when no action is given.
            OnClickListener yesListener = listener == null ? new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : listener;

        builder.setPositiveButton(yes, yesListener);

        final CustomDialog dialog = builder.create();

        // Same window-type rule as the other builders: OVERLAY from API 26, TOAST for API 19 to
        // 23, PHONE otherwise.
        if ((!(context instanceof Activity)) || useSystemWindow) {
            int type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.M && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            dialog.getWindow().setType(type);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
            try {
                // An exception from show() is logged at debug level and the unshown dialog is
                // still returned.
                dialog.show();
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, EMMDialog.class.getSimpleName(), "showDialog has a error",e);
        }

        return dialog;
    }

    /**
     * 显示消息通知层
     */
    public static Dialog showMsgDialog(Context context, String title, String message, final String messageType, final String confirmText,
                                    final OnClickListener listener,final EMMClickListener linkListener, boolean useSystemWindow) {
        // Same main-thread guard as showDialog: a null result means nothing was shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 异步线程中显示Dialog，排除该问题
            DebugLogger.log(Log.DEBUG, "EMMDialog", "showMsgDialog Looper.myLooper() != Looper.getMainLooper()");
            return null;
        }
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);

        String titleString = TextUtils.isEmpty(title) ? context.getString(R.string.dialog_title) : title;

        builder.setTitle(titleString);
        // messageType "2" switches the builder to web-view mode for the message. Type "3" discards
        // the given message and shows the fixed hyperlink resource text instead. Any other value,
        // including null, shows the message unchanged. Calling equals on the literal keeps a null
        // messageType from throwing.
        if("2".equals(messageType)){
            builder.setIsWebView(true);
        }else if("3".equals(messageType)){
            message = "" + context.getResources().getString(R.string.emm_mdm_have_new_hyperlink_text);
        }

        builder.setMessage(message);
        builder.setGravity(Gravity.CENTER);
        String yes = TextUtils.isEmpty(confirmText) ? context.getString(R.string.sure) : confirmText;
        // Unlike the other single-button helpers, a null listener is not replaced with a dismiss
        // default. It is passed to the builder as null, and that case is only logged below.
        OnClickListener yesListener = listener;

        builder.setPositiveButton(yes, yesListener);
        // The link listener goes to the builder separately from the confirm button. How link
        // clicks reach it depends on CustomDialog.
        builder.setLinkClickListener(linkListener);
        final CustomDialog dialog = builder.create();

        // Same window-type rule: OVERLAY from API 26, TOAST for API 19 to 23, PHONE otherwise.
        if ((!(context instanceof Activity)) || useSystemWindow) {
            int type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.M && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            dialog.getWindow().setType(type);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (listener==null){
            // This is a log line only; the dialog is still shown.
            DebugLogger.log(Log.DEBUG, "EMMDialog", "showMsgDialog without confirm listener");
        }

        try {
            // As in showDialog, a failing show() is logged and the dialog is returned anyway.
            dialog.show();
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, EMMDialog.class.getSimpleName(), "showDialog has a error",e);
        }
        return dialog;
    }


    /**
     *有复选框的样式
     */
    public static Dialog showAllTipsDialog(Context context, List<HashMap<String,String>> checkBoxInfos, String message, final String confirmText,
                                    final OnClickListener listener, boolean useSystemWindow) {
        // A null title makes the full overload fall back to R.string.dialog_title.
        return showAllTipsDialog(context,checkBoxInfos,null,message,confirmText,listener,useSystemWindow);
    }
    /**
     * 显示普通的提示消息
     */
    public static Dialog showDialog(Context context, String message, final String confirmText,
                                    final OnClickListener listener, boolean useSystemWindow) {
        // Delegates with a null title, so the default title string is used.
        return showDialog(context, null, message, confirmText, listener, useSystemWindow);

    }

    /**
     * 显示普通的提示消息
     */
    public static Dialog showDialog(Context context, String message, final OnClickListener listener, boolean useSystemWindow) {
        // A null confirm text leads to the default "sure" label.
        return showDialog(context, message, null, listener, useSystemWindow);

    }

    /**
     * 显示普通的提示消息
     */
    public static Dialog showDialogs(Context context, String title, String message, final String messageType,
                                    final OnClickListener listener, final EMMClickListener linkListener, boolean useSystemWindow) {
        // Always passes a null confirm text, so the button shows the default "sure" label. A null
        // listener here leaves the button without a dismiss default (see showMsgDialog).
        return showMsgDialog(context, title, message,messageType,null, listener,linkListener,useSystemWindow);

    }

    /**
     * 显示普通的提示消息
     */
    public static Dialog showDialog(Context context, String message, final OnClickListener listener) {
        // Uses a system window only when the context is not an Activity.
        return showDialog(context, message, null, listener, false);
    }

    /**
     * 显示普通的提示消息
     */
    public static Dialog showDialog(Context context, String message, boolean useSystemWindow) {
        // With no listener, the button only dismisses.
        return showDialog(context, message, null, null, useSystemWindow);
    }

    /**
     * 显示普通的提示消息
     */
    public static Dialog showDialog(Context context, String message) {
        // Default title, default label, dismiss-only button, and a system window only for
        // non-Activity contexts.
        return showDialog(context, message, null, null, false);
    }

    /**
     * 显示普通的提示消息
     */
    public static Dialog showDialog(Context context, String title, String message) {
        // Passes null for both the confirm text and the listener, so this is a titled notice whose
        // button only dismisses.
        return showDialog(context, title, message, null, null, false);
    }

    /**
     * 显示致命性错误提示消息
     */
    public static Dialog showFatalPromptDialog(Context context, String message) {
        // Defaults useSystemWindow to true, so the dialog uses an overlay window type even when
        // the context is an Activity.
        return showFatalPromptDialog(context, message, true);
    }

    /**
     * 显示致命性错误提示消息
     */
    public static Dialog showFatalPromptDialog(final Context context, String message, boolean useSystemWindow) {
        // On confirm, the dialog is dismissed first and then "emm_out_of_date" is sent through
        // LocalBroadcastManager. Only receivers registered with that manager in this process get
        // it.
        return showDialog(context, message, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("emm_out_of_date"));
            }
        }, useSystemWindow);
    }

    /**
     * 显示异常错误提示消息&点击事件刷新/重新登录
     */
    public static Dialog showFailurePromptDialog(Context context, int statusCode, String message) {
        // Defaults useSystemWindow to true.
        return showFailurePromptDialog(context, statusCode, message, true);
    }

    /**
     * 显示异常错误提示消息&点击事件刷新/重新登录
     */
    public static Dialog showFailurePromptDialog(Context context, int statusCode, String message, boolean useSystemWindow) {
        // With a null listener, the listener is chosen from the status code.
        return showFailurePromptDialog(context, statusCode, message, null, useSystemWindow);
    }

    /**
     * 显示异常错误提示消息
     */
    public static Dialog showFailurePromptDialog(final Context context, int statusCode, String message, OnClickListener listener, boolean useSystemWindow) {
        // An empty or null message produces no dialog and returns null, whatever the status code.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        // Exit states are checked first and go to the fatal dialog. That path ignores both the
        // caller's listener and useSystemWindow, because the two-argument overload always passes
        // true.
        if (ResponseStatus.isExitState(statusCode)) {
            return showFatalPromptDialog(context, message);
        } else {
            // A caller-supplied listener always wins. Status-based behaviour applies only when the
            // listener is null.
            if (listener == null) {
                // Relogin states broadcast "emm_logout" on confirm, and re-verify states broadcast
                // "emm_out_of_date". Any other code leaves the listener null, so showDialog
                // substitutes a dismiss-only button.
                if (ResponseStatus.isReloginState(statusCode)) {
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("emm_logout"));
                        }
                    };
                } else if (ResponseStatus.isReVerifyState(statusCode)) {
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("emm_out_of_date"));
                        }
                    };

                }
            }
            return showDialog(context, message, listener, useSystemWindow);
        }
    }

    /**
     * Defaults useSystemWindow to true.
     */
    public static void showFlowTipDialog(final Context context, final View.OnClickListener listener) {
        showFlowTipDialog(context, listener, true);
    }

    public static void showFlowTipDialog(final Context context, final View.OnClickListener listener, boolean useSystemWindow) {
        try {
            // This builds a plain Dialog with the Dialog_NoAnimation style and an inflated layout,
            // rather than using CustomDialog.
            final Dialog dlg = new Dialog(context, R.style.Dialog_NoAnimation);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.emm_flow_tip_dialog, null);

            TextView rightBtn = (TextView) v.findViewById(R.id.right_btn);
            TextView leftBtn = (TextView) v.findViewById(R.id.left_btn);
            final CheckBox cbFlowTen = (CheckBox) v.findViewById(R.id.flow_ten_notip_cb);

            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked box: the flow tip is turned off and the current time in milliseconds
                    // is stored. Unchecked: the tip stays on and the stored time is reset to 0.
                    // Both are written before the caller's listener runs.
                    if (cbFlowTen.isChecked()) {
                        EMMLoginDataUtil.getInstance(context).setNeedFlowTip(false);
                        EMMLoginDataUtil.getInstance(context).setFlowTipTime(System.currentTimeMillis());
                    } else {
                        EMMLoginDataUtil.getInstance(context).setNeedFlowTip(true);
                        EMMLoginDataUtil.getInstance(context).setFlowTipTime(0);
                    }
                    // listener is invoked without a null check, so callers must pass one. The
                    // dialog is dismissed only after it returns.
                    listener.onClick(v);
                    dlg.dismiss();
                }
            });

            // The left button only dismisses and writes no preferences.
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            // 为外部边界设置宽度
            v.setMinimumWidth(10000);
            // 获得窗体的属性
            LayoutParams lp = dlg.getWindow().getAttributes();
            // 设置窗体居中
            lp.gravity = Gravity.CENTER;
            // Same window-type rule as the builder-based helpers: OVERLAY from API 26, TOAST for
            // API 19 to 23, PHONE otherwise.
            if ((!(context instanceof Activity)) || useSystemWindow) {
                int type = LayoutParams.TYPE_PHONE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                }else if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.M && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                    type = LayoutParams.TYPE_TOAST;
                }
                dlg.getWindow().setType(type);
            }
            // 将属性设置给窗体
            dlg.onWindowAttributesChanged(lp);
            // 设置点击Dialog外部任意区域关闭Dialog
            dlg.setCanceledOnTouchOutside(true);
            // The content view is set after the window attributes and before show().
            dlg.setContentView(v);
            dlg.show();

        } catch (Exception e) {
            // Any exception while inflating, configuring or showing is printed and swallowed. The
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 显示重置密码的对话框
     */
    public static void showResetPasswordDialog(final Context context,
                                               String message,
                                               SXBankClickListener sxBankClickListener,
                                               boolean showCancelButton) {
        // The listener is copied into a final local so that the anonymous button listeners can
        // capture it.
        final SXBankClickListener sxBankClickListener1 = sxBankClickListener;
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setResetPassword(true);
        builder.setTitle(context.getString(R.string.sxbank_modify_password));
        builder.setMessage(message);
        builder.setGravity(Gravity.CENTER);
        final String positive = context.getString(R.string.sure);
        builder.setSXBankClickListener(sxBankClickListener1);
        // The positive button hands the dialog and all three EditTexts to the listener but does
        // not dismiss. With the dialog non-cancelable, the listener is responsible for closing it,
        // for example after the passwords pass its checks.
        builder.setPositiveButton(positive, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = builder.getEditText();
                EditText editTextTwo = builder.getEditTextTwo();
                EditText editTextThree = builder.getEditTextThree();
                // A null listener makes the confirm button do nothing, and the dialog stays open.
                if (sxBankClickListener1 != null) {
                    sxBankClickListener1.OnClick(dialog, editText, editTextTwo, editTextThree);
                }
            }
        });
        // With showCancelButton false, null text and a null listener are passed to the builder in
        // place of a cancel button.
        if (showCancelButton) {
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (sxBankClickListener1 != null) {
                        // The cancel callback receives the dialog and only the second EditText. It
                        // too must dismiss the dialog if it should close.
                        sxBankClickListener1.cancelClick(dialog, builder.getEditTextTwo());
                    }
                }
            });

        } else {
            builder.setNegativeButton(null, null);
        }

        final CustomDialog dialog = builder.create();
        // Non-cancelable and ignores outside touches, so only the button listeners decide when it
        // closes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     *
     * @param context
     * @param leftbtn 左边button事件
     * @param rightbtn 右边button事件
     */
    public static void showShareTypeChooseDialog(final Context context, final View.OnClickListener leftbtn, final View.OnClickListener rightbtn) {
        // Defaults useSystemWindow to true.
        showShareTypeChooseDialog(context, leftbtn,rightbtn, true);
    }

    /**
     *
     * @param context
     * @param leftbtn 左边button事件
     * @param rightbtn 右边button事件
     * @param useSystemWindow
     */
    public static void showShareTypeChooseDialog(final Context context, final View.OnClickListener leftbtn, final View.OnClickListener rightbtn, boolean useSystemWindow) {
        try {
            final Dialog dlg = new Dialog(context, R.style.Dialog_NoAnimation);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.emm_share_type_choose_dialog, null);

            // The two buttons are LinearLayouts in the inflated layout, and both get click
            // listeners.
            LinearLayout rightBtn = (LinearLayout) v.findViewById(R.id.right_btn);
            LinearLayout leftBtn = (LinearLayout) v.findViewById(R.id.left_btn);

            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each side calls its callback before dismissing. Neither callback is
                    // null-checked, so both leftbtn and rightbtn must be non-null.
                    rightbtn.onClick(v);
                    dlg.dismiss();
                }
            });

            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftbtn.onClick(v);
                    dlg.dismiss();
                }
            });

            // 为外部边界设置宽度
            v.setMinimumWidth(10000);
            // 获得窗体的属性
            LayoutParams lp = dlg.getWindow().getAttributes();
            // 设置窗体居中
            lp.gravity = Gravity.CENTER;
            // Same window-type rule: OVERLAY from API 26, TOAST for API 19 to 23, PHONE otherwise.
            if ((!(context instanceof Activity)) || useSystemWindow) {
                int type = LayoutParams.TYPE_PHONE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                }else if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.M && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                    type = LayoutParams.TYPE_TOAST;
                }
                dlg.getWindow().setType(type);
            }
            // 将属性设置给窗体
            dlg.onWindowAttributesChanged(lp);
            // 设置点击Dialog外部任意区域关闭Dialog
            dlg.setCanceledOnTouchOutside(true);
            dlg.setContentView(v);
            dlg.show();

        } catch (Exception e) {
            // Failures are printed and swallowed, and nothing is returned.
            e.printStackTrace();
        }
    }

    /**
     * 显示压缩密码输入界面
     */
    public static void showPassWorld(final Context context,
                                              final View.OnClickListener onClickListener) {
        // This is the same layout as showAuthenticateDialog, but the confirm button does not check
        // for empty input.
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setVerifyIdentity(true);
        builder.setTitle(context.getString(R.string.emm_permission_call_tip_title));

        builder.setMessage(context.getString(R.string.emm_input_compression_pass_and_next));
        builder.setGravity(Gravity.CENTER);
        final String positive = context.getString(R.string.sure);
        final String negative = context.getString(R.string.cancel);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = builder.getEditText();
                editText.getText().toString();
                if (onClickListener != null) {
                    // The EditText is passed even when it is empty, and the dialog is dismissed
                    // after the callback returns.
                    onClickListener.onClick(editText);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling also cancels the progress dialog held by DialogUtil, so a caller that
                // showed one before asking for the password does not leave it spinning.
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
        final CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
