package com.velnevik.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

/**
 * 账户设置向导各步骤共享的数据（进程内单例）
 * 流程模式：0 普通，1 系统账户（Exchange），2 系统账户（POP/IMAP），3 编辑，4 强制创建，5 返回调用方，6 打开收件箱
 */
public class SetupData {

    private static int sFlowMode = 0;
    private static Account sAccount = new Account();
    private static String sUsername;
    private static String sPassword;
    private static int sCheckSettingsMode = 0;
    private static boolean sAllowAutodiscover = true;
    private static Policy sPolicy;
    private static boolean sDefault = false;
    private static AccountAuthenticatorResponse sAccountAuthenticatorResponse;

    public static synchronized void init(int flowMode) {
        init(flowMode, new Account());
    }

    public static synchronized void init(int flowMode, Account account) {
        sFlowMode = flowMode;
        sAccount = account;
        sUsername = null;
        sPassword = null;
        sCheckSettingsMode = 0;
        sAllowAutodiscover = true;
        sPolicy = null;
        sDefault = false;
        sAccountAuthenticatorResponse = null;
    }

    public static synchronized int getFlowMode() {
        return sFlowMode;
    }

    public static synchronized Account getAccount() {
        return sAccount;
    }

    public static synchronized void setAccount(Account account) {
        sAccount = account;
    }

    public static synchronized String getUsername() {
        return sUsername;
    }

    public static synchronized void setUsername(String username) {
        sUsername = username;
    }

    public static synchronized String getPassword() {
        return sPassword;
    }

    public static synchronized void setPassword(String password) {
        sPassword = password;
    }

    /**
     * @return 检查内容：1 收件服务器，2 发件服务器，3 两者，4 自动发现
     */
    public static synchronized int getCheckSettingsMode() {
        return sCheckSettingsMode;
    }

    public static synchronized void setCheckSettingsMode(int checkSettingsMode) {
        sCheckSettingsMode = checkSettingsMode;
    }

    public static synchronized boolean isAllowAutodiscover() {
        return sAllowAutodiscover;
    }

    public static synchronized void setAllowAutodiscover(boolean allowAutodiscover) {
        sAllowAutodiscover = allowAutodiscover;
    }

    public static synchronized Policy getPolicy() {
        return sPolicy;
    }

    public static synchronized boolean isDefault() {
        return sDefault;
    }

    public static synchronized void setDefault(boolean isDefault) {
        sDefault = isDefault;
    }

    public static synchronized AccountAuthenticatorResponse getAccountAuthenticatorResponse() {
        return sAccountAuthenticatorResponse;
    }

    public static synchronized void setAccountAuthenticatorResponse(AccountAuthenticatorResponse response) {
        sAccountAuthenticatorResponse = response;
    }
}
