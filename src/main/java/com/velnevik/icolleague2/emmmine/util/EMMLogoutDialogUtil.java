/*
 * Keeps one Dialog reference in a lazily created singleton, so code that opens a logout dialog can
 * store it and other code can fetch it later; setDialog replaces any earlier reference.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.app.Dialog;

public class EMMLogoutDialogUtil {

    private static volatile EMMLogoutDialogUtil mDataUtil;
    private Dialog mDialog;

    private EMMLogoutDialogUtil(){}

    public static EMMLogoutDialogUtil getInstance(){
        // volatile plus the second null check under the lock make concurrent first calls share one
        // instance.
        if (mDataUtil == null) {
            synchronized (EMMLogoutDialogUtil.class) {
                if (mDataUtil == null) {
                    mDataUtil = new EMMLogoutDialogUtil();
                }
            }
        }

        return mDataUtil;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setDialog(Dialog dialog) {
        this.mDialog = dialog;
    }
}
