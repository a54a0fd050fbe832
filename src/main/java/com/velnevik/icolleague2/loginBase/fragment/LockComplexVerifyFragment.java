/*
 * Screen for verifying a complex text password. After the view is created it focuses the field and
 * shows the keyboard, and on an IME submit it passes the typed text to the callback. On failure it
 * decrements the attempts left and saves them for the lock user. When none remain, it clears that
 * user's stored password and asks for a fresh login.
 */
package com.velnevik.icolleague2.loginBase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.ui.pattern.LockCache;

/**
 * 复杂解锁密码验证Fragment
 */
public class LockComplexVerifyFragment extends LockBaseVerifyFragment {

    private EditText mEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_login_base_lock_complex_verify, container, false);
        // Bound before initData because the submit listener set there reads this field.
        mEditText = (EditText) rootView.findViewById(R.id.setting_pin_et_group1_item1);
        initView(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted with a 400 ms delay on the thread that builds the view, so focus and the keyboard
        // are requested after onViewCreated returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                InputMethodManager inputMgr =
                        (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(mEditText, 0);
            }
        }, 400);
    }

    @Override
    public void initData() {
        super.initData();
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The text is read before the field is cleared, so the field is empty whatever
                    // the callback decides.
                    String password = mEditText.getText().toString();
                    mEditText.setText("");
                    if (callBack != null) {
                        callBack.verifyPin(password);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void verifyFail(boolean needCount) {
        mEditText.setText("");
        if (needCount) {
            // The user id is read from LockCache again rather than taken from mUserId.
            String userId = LockCache.getLockUserId(activity);

            --mUnlockCount;
            // The reduced count is saved for the user. For example, from 3 a failure saves 2 and
            // the prompt shows 2.
            LockCache.saveLockCount(activity, mUnlockCount, userId);
            if (mUnlockCount > 0) {
                showPrompt(String.format(activity.getString(R.string.loginBase_label_ic_chance_count), mUnlockCount), true);
                InputMethodManager keyBoard = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Brings the keyboard back for the next attempt.
                keyBoard.showSoftInputFromInputMethod(mEditText.getWindowToken(), InputMethodManager.SHOW_FORCED);
            } else {
                if (!TextUtils.isEmpty(userId)) {
                    // Clears the password by saving an empty string for that user.
                    LockCache.savePassword(activity, userId, ""); // 清除密码
                }
                if (callBack != null) {
                    callBack.verifyFailAndLoginAgain(); // 前往登陆界面
                }
            }

        }
    }

    @Override
    public void cancel() {
        mEditText.setText("");
    }
}
