package com.velnevik.email.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

/**
 * 检查账户的服务器设置：按 checkMode 连接并登录收件服务器（IMAP/POP3）和/或发件服务器（SMTP）。
 * 检查期间显示可取消的进度框，结果通过 CheckTaskCallback.onCheckSettingsComplete 返回（0 为成功）。
 */
public class AccountCheckTask extends AsyncTask<Void, Void, Integer> {

    public static final int CHECK_INCOMING = 1;
    public static final int CHECK_OUTGOING = 2;

    public static final int RESULT_OK = 0;
    public static final int RESULT_AUTHENTICATION_FAILED = 1;
    public static final int RESULT_CONNECTION_FAILED = 2;
    public static final int RESULT_UNSUPPORTED_PROTOCOL = 3;

    private static final String TIMEOUT_MS = "30000";

    private final Context mContext;
    private final int mCheckMode;
    private final Account mAccount;
    private final CheckTaskCallback mCallback;
    private ProgressDialog mDialog;
    private String mErrorMessage;

    public AccountCheckTask(Context context, int checkMode, Account account, CheckTaskCallback callback) {
        mContext = context;
        mCheckMode = checkMode;
        mAccount = account;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (mCallback != null) {
            mCallback.onEnableProceedButtons(false);
        }
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mCallback != null) {
                        mCallback.onCheckingDialogCancel();
                    }
                }
            });
            mDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if ((mCheckMode & CHECK_INCOMING) != 0) {
            int result = check(mAccount.getOrCreateHostAuthRecv(mContext), true);
            if (result != RESULT_OK) {
                return result;
            }
        }
        if (isCancelled()) {
            return RESULT_CONNECTION_FAILED;
        }
        if ((mCheckMode & CHECK_OUTGOING) != 0) {
            return check(mAccount.getOrCreateHostAuthSend(mContext), false);
        }
        return RESULT_OK;
    }

    /**
     * 用 JavaMail 连接并登录一次
     */
    private int check(HostAuth auth, boolean incoming) {
        String protocol;
        if (incoming && HostAuth.SCHEME_IMAP.equals(auth.mProtocol)) {
            protocol = "imap";
        } else if (incoming && HostAuth.SCHEME_POP3.equals(auth.mProtocol)) {
            protocol = "pop3";
        } else if (!incoming && HostAuth.SCHEME_SMTP.equals(auth.mProtocol)) {
            protocol = "smtp";
        } else {
            mErrorMessage = "unsupported protocol: " + auth.mProtocol;
            return RESULT_UNSUPPORTED_PROTOCOL;
        }
        boolean ssl = (auth.mFlags & HostAuth.FLAG_SSL) != 0;
        String name = ssl ? protocol + "s" : protocol;
        Properties props = new Properties();
        props.put("mail." + name + ".connectiontimeout", TIMEOUT_MS);
        props.put("mail." + name + ".timeout", TIMEOUT_MS);
        if ((auth.mFlags & HostAuth.FLAG_TLS) != 0) {
            props.put("mail." + name + ".starttls.enable", "true");
            props.put("mail." + name + ".starttls.required", "true");
        }
        if ((auth.mFlags & HostAuth.FLAG_TRUST_ALL) != 0) {
            // 用户选择了“接受所有证书”
            props.put("mail." + name + ".ssl.trust", "*");
        }
        if ("smtp".equals(protocol)) {
            props.put("mail." + name + ".auth", String.valueOf(auth.mLogin != null));
        }
        Session session = Session.getInstance(props);
        try {
            if (incoming) {
                Store store = session.getStore(name);
                store.connect(auth.mAddress, auth.mPort, auth.mLogin, auth.mPassword);
                store.close();
            } else {
                Transport transport = session.getTransport(name);
                transport.connect(auth.mAddress, auth.mPort, auth.mLogin, auth.mPassword);
                transport.close();
            }
            return RESULT_OK;
        } catch (AuthenticationFailedException e) {
            mErrorMessage = e.getMessage();
            return RESULT_AUTHENTICATION_FAILED;
        } catch (MessagingException e) {
            mErrorMessage = e.getMessage();
            return RESULT_CONNECTION_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        dismissDialog();
        if (mCallback == null) {
            return;
        }
        mCallback.onEnableProceedButtons(true);
        if (result != RESULT_OK) {
            mCallback.onError(mErrorMessage);
        }
        mCallback.onCheckSettingsComplete(result);
    }

    @Override
    protected void onCancelled(Integer result) {
        dismissDialog();
        if (mCallback != null) {
            mCallback.onEnableProceedButtons(true);
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                // window already gone
            }
        }
        mDialog = null;
    }
}
