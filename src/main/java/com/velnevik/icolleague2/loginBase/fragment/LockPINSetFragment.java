/*
 * Drives the gesture-pattern setup screen, both for a first setup and for changing an existing
 * pattern. onCreateView picks the mode: in change mode the first drawn pattern goes to
 * callBack.verifyPin, and verifySuccess then switches the view into new-pattern entry. A new
 * pattern must be drawn twice: the first drawing is held in the inherited mCurrentPwd, and the
 * second must equal it before callBack.setPin is called. verifyFail, reset, disableNextButton and
 * cancel all clear the drawing, so they rely on onCreateView having assigned mPatternLockView.
 */
package com.velnevik.icolleague2.loginBase.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.ui.pattern.PatternLockView;

/**
 * 手势密码设置
 */
public class LockPINSetFragment extends LockBaseSetFragment {
    /**
     * Assigned only in onCreateView; setPOINT_NUM checks it for null, and onCreateView applies
     * POINT_NUM again once the view exists.
     */
    private PatternLockView mPatternLockView;
    @Override
    public void setPOINT_NUM(int POINT_NUM) {
        super.setPOINT_NUM(POINT_NUM);
        if(mPatternLockView != null){
            mPatternLockView.setMinPasswordLength(POINT_NUM);
        }else{
            Log.i("info", "POINT_NUM  mPatternLockView = null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重置密码
     */
    @Override
    protected void reset() {
        showPrompt(R.string.loginBase_hint_reset_again,false);
        mPatternLockView.clearPassword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_login_base_lock_set, container, false);
        //初始化View
        initView(rootView);
        mPatternLockView = (PatternLockView) rootView.findViewById(R.id.setting_set_pin_plv_pattern_lock);
        //初始化本地数据
        initData();
        // Change mode with the old pattern not yet checked: the bottom layout is hidden and the
        // point-count check is turned off, so an old pattern of any length is passed on for
        // verification.
        if(isResetPassword && !isUnVerifyOld){//需要修改密码
            mNeedVerifyPreviousPassword = true;
            showPrompt(R.string.loginBase_label_type_in_old_pin,false);
            bottomLayout.setVisibility(View.GONE);
            mPatternLockView.setUnCheckPointNum(true);
        }else {
            mNeedVerifyPreviousPassword = false;
            showPrompt(R.string.loginBase_label_please_draw_lock,false);
        }
        //设置最小密码长度
        mPatternLockView.setMinPasswordLength(POINT_NUM);
        //设置是否设置过手势密码
        mPatternLockView.setIsSet(!mNeedVerifyPreviousPassword);

        //连续输入 手势密码 监听
        mPatternLockView.setOnCompleteListener(new PatternLockView.OnDrawActionListener() {
            @Override
            public void onStart() {
            }
            // 连续输入 手势密码 输入完成后回调 监听
            @Override
            public void onComplete(String password) {
                // An empty result is reported as too short, with POINT_NUM filled into the prompt,
                // for example 4 points.
                if(TextUtils.isEmpty(password)){
                    showPrompt(getString(R.string.loginBase_label_ic_password_too_short,POINT_NUM),false);
                    //清除手势密码缓存
                    mPatternLockView.clearPassword();
                }else if(TextUtils.isEmpty(mCurrentPwd)) {
                    //清除手势密码缓存
                    mPatternLockView.clearPassword();
                    // While the old pattern is still pending, each drawing goes to the callback
                    // and mCurrentPwd stays empty, so every draw comes back to this branch until
                    // verifySuccess clears the flag.
                    if (mNeedVerifyPreviousPassword) { // 未验证旧密码
                        if (callBack != null) {
                            callBack.verifyPin(password);
                        }
                    } else {
                        // This is the first draw of the new pattern: it is cached, and the reset
                        // button and line view appear so the user can start over.
                        mPatternLockView.setIsSet(true);
                        //将第一次密码缓存
                        mCurrentPwd = password;
                        showPrompt(R.string.loginBase_label_input_pattemlock_again,false);
                        resetBtn.setVisibility(View.VISIBLE);
                        mLineView.setVisibility(View.VISIBLE);
                    }
                } else if (mCurrentPwd.equals(password)){
                    //第二次输入手势密码一致 设置手势密码
                    if (callBack != null) {
                        // The second draw matched the first, so the cached pattern is saved for
                        // mUserId.
                        callBack.setPin(mUserId,mCurrentPwd);
                    }
                } else {
                    // On a mismatch, disableNextButton empties mCurrentPwd, so the next draw
                    // counts as a new first entry.
                    showPrompt(R.string.loginBase_label_set_pin_mismatch,false);
                    //手势密码不一致  重置下一步 按钮状态
                    disableNextButton();
                }
            }
        });
        return rootView;
    }
    protected void disableNextButton(){
        //清除手势密码缓存
        mPatternLockView.clearPassword();
        mCurrentPwd = "";
    }

    /**
     * Called once the old pattern is accepted: it turns the point-count check back on and shows
     * the bottom layout that change mode hid.
     */
    @Override
    public void verifySuccess() {
        mNeedVerifyPreviousPassword = false;
        mPatternLockView.setIsSet(true);
        mPatternLockView.setUnCheckPointNum(false);
        showPrompt(getString(R.string.loginBase_label_ic_verified_type_in_new,POINT_NUM),false);
        bottomLayout.setVisibility(View.VISIBLE);
    }



    @Override
    public void setPinSuccess() {
        showPrompt(R.string.loginBase_label_set_pin_succeed,false);
    }

    /**
     * 验证失败
     */
    @Override
    public void verifyFail(boolean showTimes) {
        //清除手势密码缓存
        mPatternLockView.clearPassword();
        mPatternLockView.markError(1000);
        // Only failures with showTimes use up a chance; for example, 3 left becomes 2 and the
        // prompt shows 2, while reaching 0 asks the callback to log in again.
        if(showTimes){
            mUnlockCount--;
            if (mUnlockCount > 0) {
                showPrompt(String.format(activity.getString(R.string.loginBase_label_ic_chance_count), mUnlockCount),true);
            } else if ( callBack != null){
                callBack.verifyFailAndLoginAgain();
            }
        }
    }
    @Override
    public void cancel() {
        //清除手势密码缓存
        mPatternLockView.clearPassword();
    }
}
