/*
 * Drives the gesture-pattern unlock screen. Each completed drawing is sent unchanged to
 * callBack.verifyPin, with the point-count check off so patterns of any length are submitted, and
 * a rejection comes back through verifyFail. Failed attempts are counted down and saved through
 * LockCache under the locked user's id. Running out clears that user's stored password and asks
 * the callback to log in again.
 */
package com.velnevik.icolleague2.loginBase.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

public class LockPINVerifyFragment extends LockBaseVerifyFragment {
    private PatternLockView mPatternLockView;

    //当前输入的密码
    private String mCurrentPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_login_base_lock_verify, null);

        initView(rootView);

        //初始化数据
        initData();
        mPatternLockView = (PatternLockView) rootView.findViewById(R.id.setting_check_pin_plv_pattern_lock);
        mPatternLockView.setIsSet(false);
        //是否设置过手势密码
        mPatternLockView.setIsSet(!mNeedVerifyPreviousPassword);
        //验证前 判断是否检查密码点的数据
        mPatternLockView.setUnCheckPointNum(true);

        mPatternLockView.setOnCompleteListener(new PatternLockView.OnDrawActionListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onComplete(String password) {
                mCurrentPwd = password;
                //进行验证
                if (callBack != null) {
                    callBack.verifyPin(password);
                }
            }
        });
        return rootView;
    }

    /**
     * 解锁失败
     */
    @Override
    public void verifyFail(boolean showTimes) {
        mPatternLockView.markError(1000);
        //清除手势密码缓存
        mPatternLockView.clearPassword();
        // Only failures with showTimes count, and the new value is saved at once for the lock user
        // id just read; for example, 1 left becomes 0, which skips the prompt, resets the stored
        // password and requests a new login.
        if (showTimes){
            String lockUserId = LockCache.getLockUserId(activity);
            mUnlockCount--;
            LockCache.saveLockCount(activity,mUnlockCount,lockUserId);
            if (mUnlockCount > 0) {
                showPrompt(String.format(activity.getString(R.string.loginBase_label_ic_chance_count), mUnlockCount),true);
            } else {
                // With no lock user id, the stored-password reset is skipped, but the new login is
                // still requested.
                if(!TextUtils.isEmpty(lockUserId)){
                    LockCache.resetPassWord(activity,lockUserId);
                }
                if ( callBack != null){
                    callBack.verifyFailAndLoginAgain();
                }
            }
        }
    }

    @Override
    public void cancel() {
        //清除手势密码缓存
        mPatternLockView.clearPassword();
    }
}
