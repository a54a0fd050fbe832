package com.lanretia.base.util;

import android.app.Dialog;

/**
 * 请求失败提示框的统一管理：新的提示框登记时关闭仍在显示的上一个，避免叠加弹出。
 */
public class EMMDialogManagerUtil {

    private static EMMDialogManagerUtil mInstance;

    private Dialog mDialog;

    public static synchronized EMMDialogManagerUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EMMDialogManagerUtil();
        }
        return mInstance;
    }

    public synchronized void onAddDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (mDialog != null && mDialog != dialog && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDialog = dialog;
    }
}
