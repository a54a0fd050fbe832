/*
 * Reports an EMMCallback operation to the user through dialogs on the given activity. onStart
 * shows a shared progress dialog and every completion callback cancels it. Errors then show their
 * message in a dialog, failures show a prompt with the code and message, and success shows nothing
 * more.
 */
package com.velnevik.icolleague2.emmmine.impl;

import android.app.Activity;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.tools.callback.EMMCallback;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;

public class EMMCallbackImpl implements EMMCallback {

    private Activity mActivity;

    public EMMCallbackImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart() {
        DialogUtil.getInstance().showProgressDialog(mActivity);
    }

    @Override
    public void onError(String errorMsg) {
        // The progress dialog is cancelled first, so it is gone before the error dialog opens.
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
        EMMDialog.showFailurePromptDialog(mActivity, i, s);
    }
}
