/*
 * Screen for setting a complex text password. The arguments decide whether the new password must
 * contain a digit, a letter or a special character. An IME submit runs setLockPwd, which either
 * sends the entry to the callback to check the old password, or stores a first entry and calls
 * setPin when a second entry matches it. The callback's result comes back through verifySuccess,
 * which moves on to the new-password step, setPinSuccess, or verifyFail. verifyFail counts
 * attempts and, at zero, clears the stored password and asks the user to log in again.
 */
package com.velnevik.icolleague2.loginBase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.ui.pattern.LockCache;

import java.util.Timer;
import java.util.TimerTask;

public class LockComplexSetFragment extends LockBaseSetFragment {


    /**
     * Only delegates to the base setter.
     */
    @Override
    public void setPOINT_NUM(int pOINT_NUM) {
        super.setPOINT_NUM(pOINT_NUM);
    }

    @Override
    protected void reset() {
        // Clears the field and asks for the first entry again; the base click handler then clears
        // mCurrentPwd.
        showPrompt(R.string.loginBase_hint_reset_again, false);
        mEditText.setText("");
    }

    private EditText mEditText;

    /**
     * Read from the arguments; each defaults to false when there are no arguments.
     */
    private boolean isComplexIncludeSpecial;
    private boolean isComplexIncludeAlpha;
    private boolean isComplexIncludeNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isComplexIncludeSpecial = getArguments().getBoolean("isComplexIncludeSpecial");
            isComplexIncludeAlpha = getArguments().getBoolean("isComplexIncludeAlpha");
            isComplexIncludeNum = getArguments().getBoolean("isComplexIncludeNum");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_login_base_lock_complex_set, container, false);
        // initView must run before initData, and mEditText must be bound before initData because
        // the listener attached there uses it.
        initView(rootView);
        mEditText = (EditText) rootView.findViewById(R.id.setting_pin_et_group1_item1);
        initData();

        // The old password is checked first only when resetting and the arguments do not mark it
        // as already verified. The bottom buttons stay hidden during that step.
        if (isResetPassword && !isUnVerifyOld) {
            showPrompt(R.string.loginBase_hint_setting_before_complex, false);
            mNeedVerifyPreviousPassword = true;
            bottomLayout.setVisibility(View.GONE);
        } else {
            showPrompt(R.string.loginBase_hint_setting_complex, false);
            mNeedVerifyPreviousPassword = false;
            bottomLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The keyboard request runs 100 ms later on the Timer's own thread, not the main thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMgr =
                        (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(mEditText, 0);
            }
        }, 100);
    }

    @Override
    protected void initData() {
        super.initData();
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on Done, Go or a hardware Enter key-down; returning true consumes the
                // event.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    setLockPwd();
                    return true;
                }
                return false;
            }
        });
    }

    private void setLockPwd() {
        String curentPwd = mEditText.getText().toString();
        // Length and content rules apply only to a new password, not to the old-password check.
        // With POINT_NUM 4, "abc" is rejected and the prompt asks for 4 characters.
        if (!mNeedVerifyPreviousPassword && (TextUtils.isEmpty(curentPwd) || curentPwd.length() < POINT_NUM)) {
            // When POINT_NUM is 0, only empty input is rejected, so the prompt says 1.
            int pointNum = POINT_NUM == 0 ? POINT_NUM + 1 : POINT_NUM;
            showPrompt(String.format(getString(R.string.loginBase_hint_setting_complex_too_short), String.valueOf(pointNum)), false);
            mEditText.setText("");
            return;
        } else {
            // Checks run in the order digit, letter, special, and the first missing kind is
            // reported and the field cleared. An exception from these checks is printed, and the
            // entry goes on to the steps below.
            try {
                if (!mNeedVerifyPreviousPassword && isComplexIncludeNum && !DataUtil.isHasNumber(curentPwd)) {
                    showPrompt(this.getString(R.string.loginBase_hint_setting_complex_include_num), false);
                    mEditText.setText("");
                    return;
                }
                if (!mNeedVerifyPreviousPassword && isComplexIncludeAlpha && !DataUtil.isHasAlpha(curentPwd)) {
                    showPrompt(this.getString(R.string.loginBase_hint_setting_complex_include_alpha), false);
                    mEditText.setText("");
                    return;
                }
                if (!mNeedVerifyPreviousPassword && isComplexIncludeSpecial && !DataUtil.isHasSpecial(curentPwd)) {
                    showPrompt(this.getString(R.string.loginBase_hint_setting_complex_too_include_special), false);
                    mEditText.setText("");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // An empty mCurrentPwd marks the first step, which is either the old-password check or the
        // first new entry.
        if (TextUtils.isEmpty(mCurrentPwd)) {
            if (mNeedVerifyPreviousPassword) {
                mEditText.setText("");
                if (callBack != null) {
                    // The answer arrives later through verifySuccess or verifyFail.
                    callBack.verifyPin(curentPwd);
                }
            } else {
                // The first entry is kept for comparison, and the reset button and divider appear
                // so the user can start over.
                mCurrentPwd = curentPwd;
                mEditText.setText("");
                resetBtn.setVisibility(View.VISIBLE);
                showPrompt(R.string.loginBase_hint_setting_complex_again, false);
                resetBtn.setVisibility(View.VISIBLE);
                mLineView.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty confirmation triggers a toast and keeps the first entry.
            if (TextUtils.isEmpty(curentPwd)) {
                Toast.makeText(activity, R.string.loginBase_hint_password_text, Toast.LENGTH_LONG).show();
                return;
            }
            // A match is stored through the callback. A mismatch, such as "abc123" followed by
            // "abc124", drops the first entry so the user starts over.
            if (TextUtils.equals(mCurrentPwd, curentPwd)) {
                if (callBack != null) {
                    callBack.setPin(mUserId, curentPwd);
                }
            } else {
                showPrompt(R.string.loginBase_hint_setting_pin_fail, true);
                mCurrentPwd = "";
                mEditText.setText("");
            }

        }
    }

    @Override
    public void verifySuccess() {
        // The old password passed, so later submissions are treated as a new password and
        // validated.
        mNeedVerifyPreviousPassword = false;
        // Same rule as for short input: a POINT_NUM of 0 is shown as 1.
        int pointNum = POINT_NUM == 0 ? POINT_NUM + 1 : POINT_NUM;
        showPrompt(getString(R.string.loginBase_hint_setting_new_complex, String.valueOf(pointNum)), false);
        mEditText.setText("");
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPinSuccess() {
        showPrompt(R.string.loginBase_hint_setting_complex_success, false);
    }

    @Override
    public void verifyFail(boolean needCount) {
        mEditText.setText("");
        if (needCount) {
            // Starting from 3, the first two failures show 2 and then 1, and the third reaches 0.
            // Here the count is kept only in memory.
            mUnlockCount--;
            if (mUnlockCount > 0) {
                showPrompt(String.format(activity.getString(R.string.loginBase_label_ic_chance_count), mUnlockCount), true);
            } else {
                if (!TextUtils.isEmpty(mUserId)) {
                    // With no attempts left, the stored password for the user is cleared before
                    // the callback sends the user to log in.
                    LockCache.resetPassWord(activity, mUserId); // 清除密码
                }
                if (callBack != null) {
                    callBack.verifyFailAndLoginAgain(); // 前往登陆界面
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Cancelling only clears the input; mCurrentPwd is left unchanged.
        mEditText.setText("");
    }
}
