package com.velnevik.email.service;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

/**
 * 邮件后台服务；有账户时由 Email.setServicesEnabledSync 启用。
 * 另负责把邮件账户登记到系统账户（AccountManager）。
 */
public class MailService extends Service {

    /** POP/IMAP 账户在系统账户中的类型 */
    public static final String ACCOUNT_TYPE_POP_IMAP = "com.velnevik.email";
    /** Exchange 账户在系统账户中的类型 */
    public static final String ACCOUNT_TYPE_EAS = "com.velnevik.exchange";

    public static final String OPTIONS_USERNAME = "username";
    public static final String OPTIONS_PASSWORD = "password";
    public static final String OPTIONS_CONTACTS_SYNC_ENABLED = "contacts";
    public static final String OPTIONS_CALENDAR_SYNC_ENABLED = "calendar";
    public static final String OPTIONS_EMAIL_SYNC_ENABLED = "email";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 为邮件账户添加系统账户，结果交给 callback
     */
    public static void setupAccountManagerAccount(Context context, Account account, boolean email,
                                                  boolean calendar, boolean contacts,
                                                  AccountManagerCallback<Bundle> callback) {
        HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv(context);
        Bundle options = new Bundle();
        options.putString(OPTIONS_USERNAME, account.mEmailAddress);
        options.putString(OPTIONS_PASSWORD, hostAuthRecv.mPassword);
        options.putBoolean(OPTIONS_CONTACTS_SYNC_ENABLED, contacts);
        options.putBoolean(OPTIONS_CALENDAR_SYNC_ENABLED, calendar);
        options.putBoolean(OPTIONS_EMAIL_SYNC_ENABLED, email);
        String accountType = HostAuth.SCHEME_EAS.equals(hostAuthRecv.mProtocol)
                ? ACCOUNT_TYPE_EAS : ACCOUNT_TYPE_POP_IMAP;
        AccountManager.get(context).addAccount(accountType, null, null, options, null, callback, null);
    }
}
