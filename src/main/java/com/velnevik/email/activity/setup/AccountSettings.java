package com.velnevik.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;

/**
 * 账户设置总览：列出各账户的地址和收发服务器；调试模式下另列出标志位等内部值
 */
public class AccountSettings extends Activity {

    private static final String EXTRA_ENABLE_DEBUG = "AccountSettings.enable_debug";

    public static void actionSettingsWithDebug(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, AccountSettings.class);
        intent.putExtra(EXTRA_ENABLE_DEBUG, true);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean debug = getIntent().getBooleanExtra(EXTRA_ENABLE_DEBUG, false);
        StringBuilder text = new StringBuilder();
        Cursor c = getContentResolver().query(Account.CONTENT_URI, EmailContent.ID_PROJECTION, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Account account = Account.restoreAccountWithId(this, c.getLong(0));
                    if (account == null) {
                        continue;
                    }
                    text.append(account.getEmailAddress()).append('\n');
                    appendServer(text, account.getOrCreateHostAuthRecv(this), debug);
                    appendServer(text, account.getOrCreateHostAuthSend(this), debug);
                    if (debug) {
                        text.append("  id=").append(account.mId)
                                .append(" flags=0x").append(Integer.toHexString(account.mFlags))
                                .append(" syncInterval=").append(account.mSyncInterval)
                                .append(" syncLookback=").append(account.mSyncLookback).append('\n');
                    }
                    text.append('\n');
                }
            } finally {
                c.close();
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }

    private static void appendServer(StringBuilder text, HostAuth auth, boolean debug) {
        text.append("  ").append(auth.mProtocol).append("://").append(auth.mAddress).append(':').append(auth.mPort);
        if (debug) {
            text.append(" flags=0x").append(Integer.toHexString(auth.mFlags));
        }
        text.append('\n');
    }
}
