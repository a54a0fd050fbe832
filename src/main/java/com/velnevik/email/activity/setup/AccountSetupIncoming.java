package com.velnevik.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.velnevik.email.util.AccountCheckTask;
import com.velnevik.email.util.CheckTaskCallback;

/**
 * 收件服务器设置：登录名、密码、服务器、端口、安全类型。
 * 下一步时按收件设置推断发件（SMTP）设置，检查 SetupData 的检查内容，成功后进入账户选项。
 */
public class AccountSetupIncoming extends AccountSetupActivity implements View.OnClickListener {

    private static final String EXTRA_FLOW_MODE = "FLOW_MODE";

    private static final String[] SECURITY_LABELS = {"无", "SSL/TLS", "SSL/TLS（接受所有证书）",
            "STARTTLS", "STARTTLS（接受所有证书）"};
    private static final int[] SECURITY_VALUES = {0, 1, 9, 2, 10};

    private EditText mUsernameView;
    private EditText mPasswordView;
    private EditText mServerView;
    private EditText mPortView;
    private Spinner mSecurityView;
    private Button mNextButton;
    private AccountCheckTask mCheckTask;

    public static void actionIncomingSettings(Activity fromActivity, int flowMode, Account account) {
        SetupData.setAccount(account);
        Intent intent = new Intent(fromActivity, AccountSetupIncoming.class);
        intent.putExtra(EXTRA_FLOW_MODE, flowMode);
        fromActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mUsernameView = addField(layout, "用户名", InputType.TYPE_CLASS_TEXT);
        mPasswordView = addField(layout, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mServerView = addField(layout, "服务器", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        mPortView = addField(layout, "端口", InputType.TYPE_CLASS_NUMBER);
        mSecurityView = new Spinner(this);
        mSecurityView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                SECURITY_LABELS));
        layout.addView(mSecurityView);
        mNextButton = new Button(this);
        mNextButton.setText(android.R.string.ok);
        mNextButton.setOnClickListener(this);
        layout.addView(mNextButton);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);

        HostAuth recvAuth = SetupData.getAccount().getOrCreateHostAuthRecv(this);
        mUsernameView.setText(recvAuth.mLogin);
        mPasswordView.setText(recvAuth.mPassword);
        mServerView.setText(recvAuth.mAddress);
        int securityIndex = 1;
        for (int i = 0; i < SECURITY_VALUES.length; i++) {
            if (SECURITY_VALUES[i] == (recvAuth.mFlags & ~HostAuth.FLAG_AUTHENTICATE)) {
                securityIndex = i;
            }
        }
        mSecurityView.setSelection(securityIndex);
        if (recvAuth.mPort > 0) {
            mPortView.setText(String.valueOf(recvAuth.mPort));
        }
    }

    private EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        layout.addView(field);
        return field;
    }

    private static int defaultPort(String protocol, boolean ssl) {
        if (HostAuth.SCHEME_POP3.equals(protocol)) {
            return ssl ? 995 : 110;
        }
        if (HostAuth.SCHEME_SMTP.equals(protocol)) {
            return ssl ? 465 : 587;
        }
        if (HostAuth.SCHEME_EAS.equals(protocol)) {
            return ssl ? 443 : 80;
        }
        return ssl ? 993 : 143;
    }

    @Override
    public void onClick(View v) {
        String server = mServerView.getText().toString().trim();
        String username = mUsernameView.getText().toString().trim();
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(username)) {
            Toast.makeText(this, "请填写用户名和服务器", Toast.LENGTH_SHORT).show();
            return;
        }
        Account account = SetupData.getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
        int securityType = SECURITY_VALUES[mSecurityView.getSelectedItemPosition()];
        boolean ssl = (securityType & HostAuth.FLAG_SSL) != 0;
        int port;
        try {
            port = Integer.parseInt(mPortView.getText().toString().trim());
        } catch (NumberFormatException e) {
            port = defaultPort(recvAuth.mProtocol, ssl);
        }
        String password = mPasswordView.getText().toString();
        recvAuth.setLogin(username, password);
        recvAuth.setConnection(recvAuth.mProtocol, server, port, securityType);

        int checkMode = SetupData.getCheckSettingsMode();
        if (checkMode == 0) {
            checkMode = AccountCheckTask.CHECK_INCOMING | AccountCheckTask.CHECK_OUTGOING;
        } else if ((checkMode & (AccountCheckTask.CHECK_INCOMING | AccountCheckTask.CHECK_OUTGOING)) == 0) {
            // 自动发现不在这里进行，只检查收件服务器
            checkMode = AccountCheckTask.CHECK_INCOMING;
        }
        if ((checkMode & AccountCheckTask.CHECK_OUTGOING) != 0) {
            // 发件服务器沿用收件的登录名、密码和安全类型
            HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
            sendAuth.setLogin(username, password);
            sendAuth.setConnection(HostAuth.SCHEME_SMTP,
                    AccountSettingsUtils.inferServerName(server, null, HostAuth.SCHEME_SMTP),
                    defaultPort(HostAuth.SCHEME_SMTP, ssl), securityType);
        }
        mCheckTask = new AccountCheckTask(this, checkMode, account, new CheckTaskCallback() {
            @Override
            public void onProceedNext(int mode) {
            }

            @Override
            public void onEnableProceedButtons(boolean enable) {
                mNextButton.setEnabled(enable);
            }

            @Override
            public void onError(String msg) {
                if (!isFinishing()) {
                    Toast.makeText(AccountSetupIncoming.this, msg == null ? "" : msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCheckSettingsComplete(int settingsResult) {
                if (settingsResult == AccountCheckTask.RESULT_OK) {
                    setResult(RESULT_OK);
                    AccountSetupOptions.actionOptions(AccountSetupIncoming.this);
                    finish();
                }
            }

            @Override
            public void onCheckingDialogCancel() {
                if (mCheckTask != null) {
                    mCheckTask.cancel(true);
                    mCheckTask = null;
                }
            }
        });
        mCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCheckTask != null) {
            mCheckTask.cancel(true);
            mCheckTask = null;
        }
    }
}
