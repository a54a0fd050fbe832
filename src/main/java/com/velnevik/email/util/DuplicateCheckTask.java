package com.velnevik.email.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;
import com.velnevik.email.activity.setup.DuplicateAccountDialogFragment;

/**
 * 查找收件服务器和登录名都相同的已有账户：有重复时提示并停止，没有时进入 checkMode 的检查
 */
public class DuplicateCheckTask extends AsyncTask<Void, Void, Account> {

    private final Context mContext;
    private final long mAccountId;
    private final String mCheckHost;
    private final String mCheckLogin;
    private final int mCheckMode;
    private final CheckTaskCallback mCallback;

    public DuplicateCheckTask(Context context, long accountId, String host, String login, int checkMode,
                              CheckTaskCallback callback) {
        mContext = context;
        mAccountId = accountId;
        mCheckHost = host;
        mCheckLogin = login;
        mCheckMode = checkMode;
        mCallback = callback;
    }

    @Override
    protected Account doInBackground(Void... params) {
        return Utility.findExistingAccount(mContext, mAccountId, mCheckHost, mCheckLogin);
    }

    @Override
    protected void onPostExecute(Account duplicate) {
        if (duplicate != null) {
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                DuplicateAccountDialogFragment.newInstance(duplicate.mDisplayName)
                        .show(((Activity) mContext).getFragmentManager(), DuplicateAccountDialogFragment.TAG);
            }
            if (mCallback != null) {
                mCallback.onError(duplicate.mDisplayName);
            }
        } else if (mCallback != null) {
            mCallback.onProceedNext(mCheckMode);
        }
    }
}
