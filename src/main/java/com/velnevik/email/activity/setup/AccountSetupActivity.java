package com.velnevik.email.activity.setup;

import android.app.Activity;

/**
 * 账户设置向导各界面的基类（向导数据在 SetupData 中共享）
 */
public abstract class AccountSetupActivity extends Activity {
}
