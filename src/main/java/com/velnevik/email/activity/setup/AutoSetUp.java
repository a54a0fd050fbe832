package com.velnevik.email.activity.setup;

import android.app.Activity;
import android.content.Intent;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.Utility;
import com.velnevik.email.Email;

/**
 * 安全邮件网关选定服务器后的账户设置：按服务器的收件协议建立新账户，打开收件设置界面补全登录信息；
 * 返回后保存账户并结束。
 */
public class AutoSetUp {

    public static final int REQUEST_INCOMING = 100;

    private Account mAccount;

    public void setUpIncome(Activity activity, String protocol, String serverId) {
        SetupData.init(0);
        mAccount = SetupData.getAccount();
        HostAuth recvAuth = mAccount.getOrCreateHostAuthRecv(activity);
        recvAuth.mProtocol = "pop".equals(protocol) ? HostAuth.SCHEME_POP3 : protocol;
        AccountLogin.setFlagsForProtocol(mAccount, recvAuth.mProtocol);
        SetupData.setCheckSettingsMode(3);
        Intent intent = new Intent(activity, AccountSetupIncoming.class);
        intent.putExtra("FLOW_MODE", SetupData.getFlowMode());
        activity.startActivityForResult(intent, REQUEST_INCOMING);
    }

    /**
     * 保存 setUpIncome 建立的账户并关闭 activity
     */
    public void saveAccountAndFinish(final Activity activity) {
        final Account account = mAccount;
        if (account != null && account.mHostAuthRecv != null && account.mHostAuthRecv.mAddress != null) {
            Utility.runAsync(new Runnable() {
                @Override
                public void run() {
                    AccountSettingsUtils.commitSettings(activity, account);
                    Email.setServicesEnabledSync(activity);
                }
            });
        }
        activity.finish();
    }
}
