/*
 * Shows a progress dialog on the given activity while an EMMCallback operation runs and cancels it
 * on any outcome. Errors then show a message dialog and failures show a failure prompt.
 */
package com.velnevik.icolleague2.emmmine.impl;

import android.app.Activity;
import android.app.Dialog;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.util.EMMDialogManagerUtil;
import com.lanretia.tools.callback.EMMCallback;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;

public class EMMCallbackImpls implements EMMCallback {

    private Activity mActivity;

    public EMMCallbackImpls(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart() {
        DialogUtil.getInstance().showProgressDialog(mActivity);
    }

    @Override
    public void onError(String errorMsg) {
        DialogUtil.getInstance().cancelProgressDialog();
        EMMDialog.showDialog(mActivity, errorMsg);
    }

    @Override
    public void onSuccess(EMMEntity emmEntity) {
        DialogUtil.getInstance().cancelProgressDialog();
    }

    @Override
    public void onFailure(int i, String s) {
        DialogUtil.getInstance().cancelProgressDialog();
        // This failure prompt is built with an extra false flag. The Dialog it returns is
        // registered with EMMDialogManagerUtil through onAddDialog, which the plain failure path
        // does not do.
        Dialog dialog = EMMDialog.showFailurePromptDialog(mActivity, i, s,false);
        EMMDialogManagerUtil.getInstance().onAddDialog(dialog);
    }
}
