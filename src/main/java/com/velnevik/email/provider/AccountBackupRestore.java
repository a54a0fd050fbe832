package com.velnevik.email.provider;

import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份邮件账户：把全部账户及其收发服务器设置写入应用私有的备份文件，供数据库丢失后恢复
 */
public class AccountBackupRestore {

    private static final String BACKUP_PREFS = "email_account_backup";
    private static final String KEY_ACCOUNTS = "accounts";

    /**
     * @return 备份的账户数
     */
    public static synchronized int backup(Context context) {
        JSONArray accounts = new JSONArray();
        Cursor c = context.getContentResolver().query(Account.CONTENT_URI, EmailContent.ID_PROJECTION,
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Account account = Account.restoreAccountWithId(context, c.getLong(0));
                    if (account == null) {
                        continue;
                    }
                    try {
                        JSONObject json = toJson(account.toContentValues().valueSet());
                        HostAuth recv = account.getOrCreateHostAuthRecv(context);
                        HostAuth send = account.getOrCreateHostAuthSend(context);
                        json.put("hostAuthRecv", toJson(recv.toContentValues().valueSet()));
                        json.put("hostAuthSend", toJson(send.toContentValues().valueSet()));
                        accounts.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                c.close();
            }
        }
        context.getSharedPreferences(BACKUP_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCOUNTS, accounts.toString()).commit();
        return accounts.length();
    }

    private static JSONObject toJson(java.util.Set<java.util.Map.Entry<String, Object>> values) throws JSONException {
        JSONObject json = new JSONObject();
        for (java.util.Map.Entry<String, Object> entry : values) {
            json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
        }
        return json;
    }
}
