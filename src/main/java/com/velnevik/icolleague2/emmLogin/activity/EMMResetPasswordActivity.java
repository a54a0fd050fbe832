/*
 * Runs the password change for an account whose password has expired, reusing the parent screen's
 * form and replacing only the request it sends. The username comes from the launching intent and
 * is passed to EMMAuth.resetPassword together with the current and new passwords. The callback
 * shows the progress dialog on start and dismisses it on every outcome. On success the stored EMM
 * data is cleared and the user is sent to LoginActivity. If the screen was opened from the lock
 * flow, the stored PIN and pattern are also reset first.
 */
package com.velnevik.icolleague2.emmLogin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanretia.pin.service.PINManager;
import com.lanretia.pin.service.PatternManager;
import com.lanretia.pin.service.entity.Status;
import com.lanretia.tools.EMMAuth;
import com.lanretia.tools.callback.AuthCallback;
import com.lanretia.tools.response.AuthResponse;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.cmp.mine.activity.MineResetPwdActivity;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;

/**
 * EMMResetPasswordActivity : 修改密码，密码过期时使用
 */
public class EMMResetPasswordActivity extends MineResetPwdActivity {

    /**
     * Username sent with the reset request; it stays null when the intent carries no "username"
     * extra.
     */
    private String username;
    /**
     * Set only when the launcher passes "isFromFragment" true, as LockVerifyActivity's reset
     * dialog does. It decides whether a successful change also wipes the lock PIN and pattern.
     */
    private boolean isFromFragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getStringExtra("username") != null) {
            this.username = getIntent().getStringExtra("username");
        }
        if(getIntent().getBooleanExtra("isFromFragment", false)) {
            this.isFromFragment = true ;
        }
    }

    /**
     * Left empty so the back key cannot leave this screen while the password change is pending.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 处理重置密码接口
     *
     * @param currentPassword 当前的密码
     * @param newPassword     输入的新密码
     */
    @Override
    protected void requestChangePwd(String currentPassword, String newPassword) {
        // The result arrives only through this callback. The parent form supplies both password
        // values.
        EMMAuth.resetPassword(this, this.username, currentPassword, newPassword, new AuthCallback() {

            @Override
            public void onSuccess(AuthResponse response) {
                DialogUtil.getInstance().cancelProgressDialog();
                Toast.makeText(EMMResetPasswordActivity.this, "密码已修改，请重新登陆！", Toast.LENGTH_SHORT).show();
                // 清除pin和模式 ！
                if(isFromFragment) {
                   // clearAll removes the stored PIN and pattern state. The reset flag and the
                   // FORGET notice that follow are the same pair LockVerifyActivity's forgetPwd
                   // sends.
                   PINManager.getInstance(EMMResetPasswordActivity.this).clearAll();
                    // 标记需要重新设置 PIN
                   PINManager.getInstance(EMMResetPasswordActivity.this).setPinNeedReset(true);
                   PatternManager.getInstance().notifyAllListener(Status.FORGET);
                }
                // Runs on every success, whatever the launcher was, so the new password must be
                // used at the next login.
                ICBaseDataUtil.clearEmmAllData(EMMResetPasswordActivity.this);
                Intent intent = new Intent(EMMResetPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                EMMResetPasswordActivity.this.finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogUtil.getInstance().cancelProgressDialog();
                // Only these five codes raise a dialog with the server message. Any other code
                // just dismisses the progress dialog and leaves the form as it is.
                if (errorCode == 6049 || errorCode == 6001 || errorCode == 6006 || errorCode == 6045
                        || errorCode == 6050) {
                    EMMDialog.showDialog(EMMResetPasswordActivity.this,
                                         msg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void onStart() {
                // Shown here so that onSuccess, onFailure and onError can each cancel it as their
                // first step.
                DialogUtil.getInstance().showProgressDialog(EMMResetPasswordActivity.this);
            }

            @Override
            public void onError(String error) {
                DialogUtil.getInstance().cancelProgressDialog();
                EMMDialog.showDialog(EMMResetPasswordActivity.this,
                                     error, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

}
