package com.velnevik.email.activity.setup;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.velnevik.email.VendorPolicyLoader;

import java.io.Serializable;

/**
 * 账户设置的公共操作：保存账户、推断服务器名、查找域名对应的服务商设置
 */
public class AccountSettingsUtils {

    /**
     * 保存账户及其收发服务器设置（未保存的新增，已保存的更新）
     */
    public static void commitSettings(Context context, Account account) {
        HostAuth recv = account.mHostAuthRecv;
        if (recv != null) {
            if (!recv.isSaved()) {
                recv.save(context);
            } else {
                recv.update(context, recv.toContentValues());
            }
            account.mHostAuthKeyRecv = recv.mId;
        }
        HostAuth send = account.mHostAuthSend;
        if (send != null) {
            if (!send.isSaved()) {
                send.save(context);
            } else {
                send.update(context, send.toContentValues());
            }
            account.mHostAuthKeySend = send.mId;
        }
        if (!account.isSaved()) {
            account.save(context);
        } else {
            account.update(context, account.toContentValues());
        }
    }

    /**
     * 由域名或已有服务器名推断收件或发件服务器名。
     * 收件：以 imap/pop/pop3/mail 开头的保留，否则加上协议前缀；
     * 发件：以 imap/pop/pop3 开头的换成 smtp，以 mail/smtp 开头的保留，否则加上 "smtp."。IP 地址原样保留。
     *
     * @param incoming 收件协议（推断发件时为 null）
     * @param outgoing 发件协议（推断收件时为 null）
     */
    public static String inferServerName(String server, String incoming, String outgoing) {
        if (server == null || server.matches("[0-9.]+")) {
            return server;
        }
        String firstWord = null;
        String rest = server;
        int firstDot = server.indexOf('.');
        if (firstDot != -1) {
            firstWord = server.substring(0, firstDot).toLowerCase();
            rest = server.substring(firstDot + 1);
        }
        boolean isImapOrPop = "imap".equals(firstWord) || "pop3".equals(firstWord) || "pop".equals(firstWord);
        boolean isMail = "mail".equals(firstWord);
        if (incoming != null) {
            if (isImapOrPop || isMail) {
                return server;
            }
            return incoming + "." + server;
        }
        if (isImapOrPop) {
            return outgoing + "." + rest;
        }
        if (isMail || "smtp".equals(firstWord)) {
            return server;
        }
        return outgoing + "." + server;
    }

    /**
     * 密码首尾有空格时在输入框上提示
     */
    public static void checkPasswordSpaces(Context context, EditText passwordField) {
        String password = passwordField.getText().toString();
        if (!TextUtils.isEmpty(password) && password.trim().length() != password.length()) {
            passwordField.setError("密码首尾含有空格");
        } else {
            passwordField.setError(null);
        }
    }

    /**
     * 域名对应的服务商设置，没有时为 null
     */
    public static Provider findProviderForDomain(Context context, String domain) {
        return VendorPolicyLoader.getInstance(context).findProviderForDomain(domain);
    }

    /**
     * 一个邮件服务商的服务器设置模板；模板中的 $email、$user、$domain 由 expandTemplates 替换
     */
    public static class Provider implements Serializable {
        private static final long serialVersionUID = 8511656164616538989L;

        public String id;
        public String label;
        public String domain;
        public String incomingUriTemplate;
        public String incomingUsernameTemplate;
        public String outgoingUriTemplate;
        public String outgoingUsernameTemplate;
        public String incomingUri;
        public String incomingUsername;
        public String outgoingUri;
        public String outgoingUsername;
        public String note;

        public void expandTemplates(String email) {
            String[] emailParts = email.split("@");
            String user = emailParts[0];
            String emailDomain = emailParts.length > 1 ? emailParts[1] : "";
            incomingUri = expand(incomingUriTemplate, email, user, emailDomain);
            incomingUsername = expand(incomingUsernameTemplate, email, user, emailDomain);
            outgoingUri = expand(outgoingUriTemplate, email, user, emailDomain);
            outgoingUsername = expand(outgoingUsernameTemplate, email, user, emailDomain);
        }

        private static String expand(String template, String email, String user, String domain) {
            if (template == null) {
                return null;
            }
            return template.replace("$email", email).replace("$user", user).replace("$domain", domain);
        }
    }
}
