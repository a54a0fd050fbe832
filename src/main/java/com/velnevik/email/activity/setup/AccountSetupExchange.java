package com.velnevik.email.activity.setup;

import android.app.Activity;
import android.content.Intent;

import com.android.emailcommon.provider.Account;

/**
 * Exchange 服务器设置（与收件服务器设置同一界面，协议为 eas）
 */
public class AccountSetupExchange extends AccountSetupIncoming {

    public static void actionIncomingSettings(Activity fromActivity, int flowMode, Account account) {
        SetupData.setAccount(account);
        Intent intent = new Intent(fromActivity, AccountSetupExchange.class);
        intent.putExtra("FLOW_MODE", flowMode);
        fromActivity.startActivity(intent);
    }
}
