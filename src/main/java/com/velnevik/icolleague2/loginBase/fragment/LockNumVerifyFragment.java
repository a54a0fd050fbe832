/*
 * Unlocks with a numeric PIN. Whenever the length-limited field reaches POINT_NUM characters, the
 * trimmed text is sent to verifyPin. verifyFail clears the field, decrements mUnlockCount and
 * saves it through LockCache. It then either shows the remaining attempts or clears the cached
 * password and calls verifyFailAndLoginAgain. The keyboard is requested right away and again after
 * 400 ms.
 */
package com.velnevik.icolleague2.loginBase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.ui.pattern.LockCache;

public class LockNumVerifyFragment extends LockBaseVerifyFragment {
	private EditText mEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mView = inflater.inflate(R.layout.fragment_login_base_lock_num_verify, null);
		mEditText = (EditText) mView.findViewById(R.id.setting_pin_et_group1_item1);
		// The filter is set before initData attaches the watcher, so the length check never sees
		// more than POINT_NUM characters.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(POINT_NUM) {
		} });
		initView(mView);

		initData();

		// The view is not attached yet when this runs; onViewCreated makes a second, delayed
		// attempt.
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		//打开键盘
		inputManager.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		return mView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        //延时弹出键盘
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mEditText.setFocusable(true);
				mEditText.setFocusableInTouchMode(true);
				mEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText,0);
			}
		},400);
	}


	@Override
	public void initData() {
		super.initData();
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int pwdNum = mEditText.getText().toString().length();
				// Fires once per complete entry. Clearing the field afterwards gives length 0,
				// which does not resend.
				if (pwdNum == POINT_NUM) {
					final String pin = mEditText.getText().toString().trim();
					if (callBack != null) {
						callBack.verifyPin(pin);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
            }
		});
	}

	/**
	 * Clears first so the next entry starts empty. From 3 the saved count becomes 2 and is shown.
	 * From 1 it becomes 0, is saved, the password for a non-empty lock user id is cleared, and
	 * verifyFailAndLoginAgain is called.
	 */
	@Override
	public void verifyFail(boolean verify) {
		mEditText.setText("");
		if (verify) {
			String lastLockUserId = LockCache.getLockUserId(activity);
			--mUnlockCount;
			LockCache.saveLockCount(activity, mUnlockCount, lastLockUserId);
			if (mUnlockCount > 0) {
				//提示剩余解锁次数
				final String str = String.format(activity.getString(R.string.loginBase_label_ic_chance_count), mUnlockCount);
				showPrompt(str, true);
				InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Asks for the keyboard again so the user can retry immediately.
				imm.showSoftInputFromInputMethod(mEditText.getWindowToken(), InputMethodManager.SHOW_FORCED);
			} else {
				if (!TextUtils.isEmpty(lastLockUserId)) {
					LockCache.savePassword(activity, lastLockUserId, "");
				}
				if (callBack != null) {
					callBack.verifyFailAndLoginAgain();
				}
			}

		}

	}

	@Override
	public void cancel() {
		mEditText.setText("");
	}

}
