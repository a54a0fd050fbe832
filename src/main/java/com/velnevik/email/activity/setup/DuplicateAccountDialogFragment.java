package com.velnevik.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnevik.email.R;

/**
 * 提示账户已存在
 */
public class DuplicateAccountDialogFragment extends DialogFragment {
    public static final String TAG = "DuplicateAccountDialogFragment";

    private static final String ARGS_ACCOUNT_NAME = "DuplicateAccountDialogFragment.AccountName";

    public static DuplicateAccountDialogFragment newInstance(String note) {
        DuplicateAccountDialogFragment dialog = new DuplicateAccountDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_ACCOUNT_NAME, note);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String accountName = getArguments().getString(ARGS_ACCOUNT_NAME);
        return new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.account_duplicate_dlg_title)
                .setMessage(getString(R.string.account_duplicate_dlg_message_fmt, accountName))
                .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
