package com.velnevik.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;
import com.velnevik.email.activity.setup.AccountLogin;
import com.velnevik.email.activity.setup.AccountSettings;

/**
 * 邮件入口：没有账户时进入账户设置，有账户时打开该账户（本版本没有邮件列表界面，显示账户设置总览）
 */
public class Welcome extends Activity {

    private static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";

    public static void actionStart(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, Welcome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromActivity.startActivity(intent);
    }

    public static void actionOpenAccountInbox(Activity fromActivity, long accountId) {
        Intent intent = new Intent(fromActivity, Welcome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long requested = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                long accountId = requested;
                if (accountId == -1 || Account.restoreAccountWithId(Welcome.this, accountId) == null) {
                    accountId = Account.getDefaultAccountId(Welcome.this);
                }
                final boolean hasAccount = accountId != -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hasAccount) {
                            startActivity(new Intent(Welcome.this, AccountSettings.class));
                        } else {
                            startActivity(AccountLogin.actionSetupPopImapIntent(Welcome.this));
                        }
                        finish();
                    }
                });
            }
        });
    }
}
