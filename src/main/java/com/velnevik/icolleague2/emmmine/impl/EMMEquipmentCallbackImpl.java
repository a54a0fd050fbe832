/*
 * Shows the shared progress dialog on the given activity when an EMMCallback operation starts, and
 * cancels it on success, error or failure. Errors then show their message in a dialog, and
 * failures show a prompt carrying the code and message.
 */
package com.velnevik.icolleague2.emmmine.impl;

import android.app.Activity;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.tools.callback.EMMCallback;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;

public class EMMEquipmentCallbackImpl implements EMMCallback {

    private Activity mActivity;

    public EMMEquipmentCallbackImpl(Activity activity) {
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
        // Success shows nothing further, and emmEntity is not read.
        DialogUtil.getInstance().cancelProgressDialog();
    }

    @Override
    public void onFailure(int i, String s) {
        DialogUtil.getInstance().cancelProgressDialog();
        EMMDialog.showFailurePromptDialog(mActivity, i, s);
    }
}
