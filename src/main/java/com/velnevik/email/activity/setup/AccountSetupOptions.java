package com.velnevik.email.activity.setup;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;
import com.velnevik.email.Email;
import com.velnevik.email.R;
import com.velnevik.email.service.MailService;

/**
 * 账户选项（是否设为默认账户），确认后保存账户、登记系统账户并结束设置流程
 */
public class AccountSetupOptions extends AccountSetupActivity implements View.OnClickListener {

    private CheckBox mDefaultView;
    private Button mNextButton;

    public static void actionOptions(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, AccountSetupOptions.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mDefaultView = new CheckBox(this);
        mDefaultView.setText("设为默认账户");
        mDefaultView.setChecked(SetupData.isDefault());
        layout.addView(mDefaultView);
        mNextButton = new Button(this);
        mNextButton.setText(android.R.string.ok);
        mNextButton.setOnClickListener(this);
        layout.addView(mNextButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        mNextButton.setEnabled(false);
        final Account account = SetupData.getAccount();
        if (account.getDisplayName() == null) {
            account.setDisplayName(account.getEmailAddress());
        }
        account.setDefaultAccount(mDefaultView.isChecked());
        account.mFlags &= ~Account.FLAGS_INCOMPLETE;
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                AccountSettingsUtils.commitSettings(AccountSetupOptions.this, account);
                AccountUtil.saveAccountId(AccountSetupOptions.this, account.mId + "");
                Email.setServicesEnabledSync(AccountSetupOptions.this);
                MailService.setupAccountManagerAccount(AccountSetupOptions.this, account, true, false, false,
                        new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                try {
                                    future.getResult();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishSetup(account);
                                        }
                                    });
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mNextButton.setEnabled(true);
                                            Toast.makeText(AccountSetupOptions.this,
                                                    R.string.system_account_create_failed, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
            }
        });
    }

    private void finishSetup(Account account) {
        if (SetupData.getFlowMode() != 0) {
            AccountLogin.actionAccountCreateFinishedAccountFlow(this);
        } else {
            AccountLogin.actionAccountCreateFinished(this, account.mId);
        }
        finish();
    }
}
