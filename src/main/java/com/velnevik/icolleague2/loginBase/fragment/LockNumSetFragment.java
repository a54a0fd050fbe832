/*
 * Sets a numeric PIN of POINT_NUM digits through one length-limited EditText, driven by the text
 * watcher added in initData. In a reset whose old PIN is not yet verified, the first full entry
 * goes to verifyPin, and verifySuccess switches to setting. When setting, the first full entry is
 * kept in mCurrentPwd and the field is cleared. The second entry must match before setPin(mUserId,
 * str) is called, and a mismatch discards both entries.
 */
package com.velnevik.icolleague2.loginBase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.ui.pattern.LockCache;

import java.util.Timer;
import java.util.TimerTask;

public class LockNumSetFragment extends LockBaseSetFragment {

	private EditText mEditText;

	/**
	 * Reapplies the length cap once the field exists; before that, onCreateView applies it from
	 * POINT_NUM.
	 */
	@Override
	public void setPOINT_NUM(int pointNum) {
		super.setPOINT_NUM(pointNum);
		if (mEditText != null)
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					pointNum) {
			} });
	}

	@Override
	protected void reset() {
		showPrompt(R.string.loginBase_hint_reset_again, false);
		mEditText.setText("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mView = inflater.inflate(R.layout.fragment_login_base_lock_num_set, null);
		initView(mView);

		mEditText = (EditText) mView
				.findViewById(R.id.setting_pin_et_group1_item1);

		// The filter keeps the text from exceeding POINT_NUM, so the watcher's equality check
		// fires exactly when an entry becomes complete.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				POINT_NUM) {
		} });
		// Called only after mEditText is found, because initData attaches the watcher to it.
		initData();
		if (isResetPassword && !isUnVerifyOld) {// 先验证原密码
			showPrompt(R.string.loginBase_hint_setting_before_num, false);
			mNeedVerifyPreviousPassword = true;
			bottomLayout.setVisibility(View.GONE);
		} else {// 设置数字密码
			showPrompt(getString(R.string.loginBase_hint_setting_num, POINT_NUM), false);
			mNeedVerifyPreviousPassword = false;
			bottomLayout.setVisibility(View.VISIBLE);
		}
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Shows the keyboard 100 ms after the view is created; the task runs on the Timer's own
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
			}
		}, 100);
	}

	@Override
	protected void initData() {
		super.initData();
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = mEditText.getText().toString();
				if (str.length() == POINT_NUM) {
					// An empty mCurrentPwd means no first entry has been kept, so this is either
					// old-PIN verification or the first new entry.
					if (TextUtils.isEmpty(mCurrentPwd)) {
						if (mNeedVerifyPreviousPassword) {
							if (callBack != null) {
								callBack.verifyPin(str);
							}
						} else {
							mCurrentPwd = mEditText.getText().toString();
							// Clearing fires onTextChanged again with length 0, which does not
							// match POINT_NUM, so no second round starts.
							mEditText.setText("");
							resetBtn.setVisibility(View.VISIBLE);
							mLineView.setVisibility(View.VISIBLE);

							showPrompt(R.string.loginBase_hint_setting_num_again, false);
						}
					} else {
						// The length already equals POINT_NUM here, so this only triggers when
						// POINT_NUM is 0.
						if (TextUtils.isEmpty(str)) {
							Toast.makeText(activity, R.string.loginBase_hint_verity_pwd,
									Toast.LENGTH_LONG).show();
							return;
						}
						// With POINT_NUM 6, entering "123456" twice calls setPin. Entering
						// "123457" the second time shows the failure prompt, empties mCurrentPwd
						// and the field, and returns to the first entry.
						if (TextUtils.equals(mCurrentPwd, str)) {
							if (callBack != null) {
								callBack.setPin(mUserId, str);
							}
						} else {
							showPrompt(R.string.loginBase_hint_setting_pin_fail, true);
							mCurrentPwd = "";
							mEditText.setText("");
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * mCurrentPwd is still empty, so the next full entry is kept as the first entry of the new
	 * PIN.
	 */
	@Override
	public void verifySuccess() {
		mNeedVerifyPreviousPassword = false;
		showPrompt(R.string.loginBase_hint_setting_new_num, false);
		mEditText.setText("");
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setPinSuccess() {
		showPrompt(R.string.loginBase_hint_setting_num_success, false);
	}

	/**
	 * The field is always cleared, but only verify failures cost attempts. From 2 the prompt shows
	 * 1. From 1 the count reaches 0, the password for a non-empty mUserId is reset, and
	 * verifyFailAndLoginAgain is called. The count is not saved here.
	 */
	@Override
	public void verifyFail(boolean verify) {
		mEditText.setText("");
		if (verify) {
			--mUnlockCount;
			if (mUnlockCount > 0) {
				final String str = String.format(
						activity.getString(R.string.loginBase_label_ic_chance_count),
						mUnlockCount);
				showPrompt(str, true);
			} else {
				if (!TextUtils.isEmpty(mUserId)) {
					LockCache.resetPassWord(activity, mUserId);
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
