package com.lanretia.base.util;

import android.app.Dialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局提示对话框登记：退出登录对话框（全局一个），以及按 key 登记的其它提示框，
 * 用于避免同一提示重复弹出。
 */
public class EMMLogoutDialogUtil {

    private static volatile EMMLogoutDialogUtil mDataUtil;

    private Dialog mDialog;

    private final Map<String, Dialog> mDialogs = new HashMap<>();

    private EMMLogoutDialogUtil() {
    }

    public static EMMLogoutDialogUtil getInstance() {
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

    public synchronized Dialog getDialog(String key) {
        return mDialogs.get(key);
    }

    public synchronized void addDialog(String key, Dialog dialog) {
        if (dialog != null) {
            mDialogs.put(key, dialog);
        }
    }

    public synchronized void removeDialog(String key) {
        mDialogs.remove(key);
    }
}
