package com.velnevik.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

/**
 * 选择账户类型（POP3、IMAP、Exchange），然后进入对应的服务器设置
 */
public class AccountSetupAccountType extends AccountSetupActivity implements View.OnClickListener {

    private static final String[] LABELS = {"POP3", "IMAP", "Exchange"};
    private static final String[] PROTOCOLS = {HostAuth.SCHEME_POP3, HostAuth.SCHEME_IMAP, HostAuth.SCHEME_EAS};

    public static void actionSelectAccountType(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, AccountSetupAccountType.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            Button button = new Button(this);
            button.setText(LABELS[i]);
            button.setTag(PROTOCOLS[i]);
            button.setOnClickListener(this);
            layout.addView(button);
        }
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        String protocol = (String) v.getTag();
        Account account = SetupData.getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
        // 登录名用完整邮件地址，服务器名按协议推断
        if (account.mEmailAddress != null) {
            recvAuth.mLogin = account.mEmailAddress;
        }
        recvAuth.mProtocol = protocol;
        if (HostAuth.SCHEME_EAS.equals(protocol)) {
            recvAuth.mFlags |= HostAuth.FLAG_SSL;
            HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
            sendAuth.setConnection(HostAuth.SCHEME_EAS, recvAuth.mAddress, recvAuth.mPort, recvAuth.mFlags);
            AccountLogin.setFlagsForProtocol(account, protocol);
            SetupData.setCheckSettingsMode(AccountCheckSettingsFragment.CHECK_AUTODISCOVER);
            AccountSetupExchange.actionIncomingSettings(this, SetupData.getFlowMode(), account);
        } else {
            recvAuth.mAddress = AccountSettingsUtils.inferServerName(recvAuth.mAddress, protocol, null);
            AccountLogin.setFlagsForProtocol(account, protocol);
            SetupData.setCheckSettingsMode(3);
            AccountSetupIncoming.actionIncomingSettings(this, SetupData.getFlowMode(), account);
        }
        finish();
    }
}
