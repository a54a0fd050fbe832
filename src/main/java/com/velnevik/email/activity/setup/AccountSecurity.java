package com.velnevik.email.activity.setup;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * 账户安全策略检查：本应用是已激活的设备管理器时返回 RESULT_OK，否则 RESULT_CANCELED
 */
public class AccountSecurity extends Activity {

    private static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";
    private static final String EXTRA_SHOW_DIALOG = "SHOW_DIALOG";

    public static Intent actionUpdateSecurityIntent(Context context, long accountId, boolean showDialog) {
        Intent intent = new Intent(context, AccountSecurity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_SHOW_DIALOG, showDialog);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(isAdminActive() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean isAdminActive() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            return false;
        }
        List<ComponentName> admins = dpm.getActiveAdmins();
        if (admins == null) {
            return false;
        }
        for (ComponentName admin : admins) {
            if (getPackageName().equals(admin.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
