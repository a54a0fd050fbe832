package com.velnevik.email.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.velnevik.email.activity.setup.AccountLogin;

/**
 * POP/IMAP 邮件账户在系统账户（AccountManager）中的认证服务。
 * addAccount 带用户名和密码时（MailService.setupAccountManagerAccount）直接登记系统账户，否则打开账户设置界面。
 */
public class AuthenticatorService extends Service {

    /** 本服务登记的系统账户类型 */
    protected String getAccountType() {
        return MailService.ACCOUNT_TYPE_POP_IMAP;
    }

    /** 没有用户名密码时打开的账户设置界面 */
    protected Intent getSetupIntent() {
        return AccountLogin.actionSetupPopImapIntent(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
            return new Authenticator(this).getIBinder();
        }
        return null;
    }

    private class Authenticator extends AbstractAccountAuthenticator {
        private final Context mContext;

        Authenticator(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            Bundle result = new Bundle();
            if (options != null && options.containsKey(MailService.OPTIONS_USERNAME)) {
                Account account = new Account(options.getString(MailService.OPTIONS_USERNAME), getAccountType());
                AccountManager.get(mContext).addAccountExplicitly(account,
                        options.getString(MailService.OPTIONS_PASSWORD), null);
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            } else {
                Intent intent = getSetupIntent();
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                result.putParcelable(AccountManager.KEY_INTENT, intent);
            }
            return result;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }
}
