/*
 * Declares UI hooks for user feedback: reporting a mail-send result, showing and closing a
 * progress dialog whose cancel listener the caller supplies, and showing a dialog or a toast.
 */
package com.velnevik.sdktools.listen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * UI  交互界面接口
 */
public interface IJQUIAction {

    public abstract void showMailSendResult(boolean success, String message);

    public abstract Dialog showProgressDialog(Context context,
                                              DialogInterface.OnCancelListener listener);

    public abstract boolean closeProgressDialog();

    public Dialog showDialog(Context context, String title, DialogInterface.OnClickListener listener, boolean isNegative);

    public void showToast(Context context, String msg);
}
