package com.velnevik.email.service;

import android.content.Intent;

import com.velnevik.email.activity.setup.AccountLogin;

/**
 * Exchange 邮件账户在系统账户（AccountManager）中的认证服务
 */
public class EasAuthenticatorService extends AuthenticatorService {

    @Override
    protected String getAccountType() {
        return MailService.ACCOUNT_TYPE_EAS;
    }

    @Override
    protected Intent getSetupIntent() {
        return AccountLogin.actionSetupExchangeIntent(this);
    }
}
