package com.velnevik.email.activity.setup;

import android.app.Activity;
import android.os.Bundle;

import com.velnevik.email.activity.ActivityHelper;

/**
 * 账户设置向导各界面的基类
 */
public abstract class AccountSetupActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.debugSetWindowFlags(this);
    }
}
