/*
 * Shows a password screen that holds the device while the device-lock flag in EMMPolicyDataUtil is
 * on. It unlocks when the typed text matches the stored lock password, or when an app broadcast
 * carrying a close extra arrives. Both paths clear the flag and the password and then finish; only
 * the typed path also calls MDMConnectionService.uploadDevice. While the flag is on, back and home
 * key presses are consumed. Two receivers are registered during onCreate and unregistered in
 * onDestroy.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.service.MDMConnectionService;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.receiver.EMMInnerRecevier;


/**
 * <p>
 * 类: EMMDeviceLockScreenActivity
 * <p>
 * 描述: 设备锁屏
 */
public class EMMDeviceLockScreenActivity extends BaseActivity {

    private EditText mPassword;
    private EMMInnerRecevier mInnerRecevier;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.emm_activity_device_lock);
        initView();
        initData();
        // initView must run before initListener, which attaches to the password field.
        initListener();
    }

    private void initView() {
        mPassword = (EditText) findViewById(R.id.emm_device_lock_password);
    }

    private void initData() {
        // Swipe-to-close is disabled so the lock screen cannot be dismissed by gesture.
        setSwipeBackEnable(false);
        initReceiver();
        onRegisterReceiver();
    }



    private void onRegisterReceiver() {
        // The null check keeps the system-dialogs receiver from being registered twice; onDestroy
        // nulls it after unregistering.
        if (null == mInnerRecevier) {
            mInnerRecevier = new EMMInnerRecevier();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(mInnerRecevier, filter);
        }
    }

    private void initListener() {
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the whole field after every edit, so the screen unlocks as soon as the
                // text matches, with no submit step. If no password is stored, equals with null is
                // false and typing never unlocks.
                String devicelocK_Decrypt_password = EMMPolicyDataUtil.getDeviceLockPassword(EMMDeviceLockScreenActivity.this);
                if (mPassword.getText().toString().equals(devicelocK_Decrypt_password)) {
                    if (null != EMMDeviceLockScreenActivity.this && !EMMDeviceLockScreenActivity.this.isFinishing()) {
                        DebugLogger.log(1, "EMMDeviceLockScreenActivity", "关闭设备锁屏");
                        // The flag and the stored password are cleared before uploadDevice runs
                        // and the screen closes.
                        EMMPolicyDataUtil.setDeviceLockLauncher(EMMDeviceLockScreenActivity.this, false);
                        EMMPolicyDataUtil.setDeviceLockPassword(EMMDeviceLockScreenActivity.this, null);
                        MDMConnectionService.uploadDevice(EMMDeviceLockScreenActivity.this);
                        EMMDeviceLockScreenActivity.this.finish();
                    }
                }
            }
        });
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnevik.seldarex.emm.EMM_CLOSE_DEVICE_LOCK_LAUNCHER");
        // The RECEIVER_NOT_EXPORTED flag exists from API 33; with it, other apps cannot deliver
        // this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeLauncherReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeLauncherReceiver, filter);
        }
    }

    @Override
    public void onBackPressed() {
        // While the lock flag is on, back does nothing; once it is off, back closes the screen.
        boolean isOpen = EMMPolicyDataUtil.isOpenDeviceLockLauncher(EMMDeviceLockScreenActivity.this);
        if (!isOpen) {
            finish();
        }
    }

    private BroadcastReceiver closeLauncherReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the presence of the extra is checked, not its value.
            if (intent.hasExtra("close_device_lock_launcher")) {
                if (null != EMMDeviceLockScreenActivity.this && !EMMDeviceLockScreenActivity.this.isFinishing()) {
                    DebugLogger.log(1, "EMMDeviceLockScreenActivity", "关闭设备锁屏");
                    EMMPolicyDataUtil.setDeviceLockLauncher(EMMDeviceLockScreenActivity.this, false);
                    EMMPolicyDataUtil.setDeviceLockPassword(EMMDeviceLockScreenActivity.this, null);
                    // Unlike the typed-password path, this path does not call uploadDevice.
                    EMMDeviceLockScreenActivity.this.finish();
                }
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are swallowed while the lock is on; every other key, and these two once it
        // is off, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isOpen = EMMPolicyDataUtil.isOpenDeviceLockLauncher(EMMDeviceLockScreenActivity.this);
            if (isOpen) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else if (KeyEvent.KEYCODE_HOME == keyCode) {
            boolean isOpen = EMMPolicyDataUtil.isOpenDeviceLockLauncher(EMMDeviceLockScreenActivity.this);
            if (isOpen) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the try/catch keeps that from crashing destroy; closeLauncherReceiver is
        // never null here, so it is always unregistered.
        try {
            if (closeLauncherReceiver != null) {
                unregisterReceiver(closeLauncherReceiver);
            }
            if(null!=mInnerRecevier)
            {
                unregisterReceiver(mInnerRecevier);
                mInnerRecevier = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
