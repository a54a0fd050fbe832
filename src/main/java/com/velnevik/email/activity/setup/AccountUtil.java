package com.velnevik.email.activity.setup;

import android.content.Context;

import com.velnevik.email.util.SharedPreferencesUtils;

/**
 * 记录当前使用的邮件账户
 */
public class AccountUtil {

    private static final String FILE = "email_account";
    private static final String KEY_ACCOUNT_ID = "accountId";

    public static void saveAccountId(Context context, String accountId) {
        SharedPreferencesUtils.saveData(context, FILE, KEY_ACCOUNT_ID, accountId);
    }
}
