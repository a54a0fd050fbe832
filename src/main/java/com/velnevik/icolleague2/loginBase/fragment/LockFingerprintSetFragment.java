/*
 * Lets the user choose fingerprint as the lock, after first confirming the old lock by fingerprint
 * when a reset still needs it. onCreateView picks the mode from the inherited isResetPassword and
 * isUnVerifyOld flags. It builds a keystore-backed AES cipher and wraps it in the CryptoObject
 * that FingerprintUiHelper listens with between onResume and onPause. A matching touch either
 * passes oldPwd to verifyPin or sets a random PIN for mUserId. verifySuccess switches to setting
 * mode and restarts listening. Failed verifications count down mUnlockCount until the cached
 * password is cleared and verifyFailAndLoginAgain is called.
 */
package com.velnevik.icolleague2.loginBase.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.FingerprintUiHelper;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.icolleague2.loginBase.util.ICLockManager;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

@TargetApi(Build.VERSION_CODES.M)
public class LockFingerprintSetFragment extends LockBaseSetFragment implements
		FingerprintUiHelper.Callback {

	/**
	 * Key alias regenerated by every initCipher call; the verify fragment uses the same alias.
	 */
	private static final String KEY_NAME = "Passbook_KEY";
	FingerprintUiHelper mFingerprintUiHelper;
	/**
	 * Handed to startListening; it stays null if the first initCipher call throws.
	 */
	private FingerprintManager.CryptoObject mCryptoObject;
	private Cipher mCipher;

	private TextView mAreaView;
	private ImageView mIconView;

	/**
	 * Taken from the "oldPwd" argument and passed to verifyPin when a fingerprint matches in
	 * verify mode; null when no arguments were supplied.
	 */
	private String oldPwd;

	/**
	 * Stores the callback that onAuthenticated, verifyFail and the change-lock dialog use; the
	 * callback calls in onAuthenticated and verifyFail are skipped while it is null.
	 */
	@Override
	public void setCallBack(LockCallback callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
			oldPwd = bundle.getString("oldPwd");
	}

	@SuppressWarnings("static-access")
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mView = inflater.inflate(R.layout.fragment_login_base_lock_fingerprint_set, null);
		initView(mView);
		initData();
		mAreaView = (TextView) mView.findViewById(R.id.fp_area);
		mIconView = (ImageView) mView.findViewById(R.id.fp_icon);

		// A reset whose old lock is not yet verified starts in verify mode, with the bottom bar
		// hidden. mNeedVerifyPreviousPassword then steers onAuthenticated, onError and the failure
		// dialog.
		if (isResetPassword && !isUnVerifyOld) {
			mPromptView
					.setText(R.string.loginBase_label_only_fingerprint_can_continue_to_use);
			bottomLayout.setVisibility(View.GONE);
			mNeedVerifyPreviousPassword = true;
		} else {
			mPromptView.setText(R.string.fp_ask);
			bottomLayout.setVisibility(View.VISIBLE);
			mNeedVerifyPreviousPassword = false;
		}

		// The CryptoObject must exist before onResume hands it to startListening.
		initCipher(Cipher.ENCRYPT_MODE);

		FingerprintManager fingerprintManager = (FingerprintManager) getContext()
				.getSystemService(getContext().FINGERPRINT_SERVICE);
		// build is static, so calling it through the still-null field dereferences nothing; this
		// is why the static-access warning is suppressed.
		mFingerprintUiHelper = mFingerprintUiHelper.build(fingerprintManager,
				mIconView, mAreaView, this);
		return mView;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onResume() {
		super.onResume();
		// Listening starts on each resume and is stopped in onPause, so the sensor is only used
		// while the fragment is in front.
		mFingerprintUiHelper.startListening(mCryptoObject);
	}

	@Override
	public void onPause() {
		super.onPause();
		mFingerprintUiHelper.stopListening();
	}

	/**
	 * In verify mode a matching fingerprint stands in for typing the old credential, so the stored
	 * oldPwd is sent to verifyPin. In set mode there is no typed PIN, so a random password from
	 * DataUtil becomes the PIN for mUserId.
	 */
	@Override
	public void onAuthenticated() {
		try {
			if (callBack != null) {

				showPrompt("认证中...", true);
				if (mNeedVerifyPreviousPassword) {
					callBack.verifyPin(oldPwd);
				} else {
					callBack.setPin(mUserId, DataUtil.getRandomPassword());
				}

			}

		} catch (Exception e) {

		}

	}

	/**
	 * Returns the screen to setting mode by restoring the prompt, touch text, colour and icon and
	 * clearing the verify flag. It then builds a new cipher and CryptoObject and restarts
	 * listening, so the next touch sets the lock, before showing the change-lock-type dialog.
	 */
	@Override
	public void verifySuccess() {
		bottomLayout.setVisibility(View.VISIBLE);
		mPromptView.setText(R.string.fp_ask);
		mAreaView.setText(R.string.fp_touch);
		mAreaView.setTextColor(getActivity().getResources().getColor(
				R.color.fingerprint_warn_text_color));
		mIconView.setImageResource(R.drawable.base_fingerprint);
		mNeedVerifyPreviousPassword = false;

		initCipher(Cipher.ENCRYPT_MODE);

		mFingerprintUiHelper.startListening(mCryptoObject);

		ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(),
				callBack);
	}

	/**
	 * Only counts when verify is true. With mUnlockCount at 3, two failures show 2 and then 1. On
	 * the third, the count is not above 1, so the cached password is cleared and
	 * verifyFailAndLoginAgain is called.
	 */
	@Override
	public void verifyFail(boolean verify) {
		if (verify) {
			if (mUnlockCount > 1) {
				--mUnlockCount;
				String msgDecrease = String.format(getActivity().getString(
						R.string.loginBase_label_ic_chance_count), mUnlockCount);
				mPromptView.setText(msgDecrease);
			} else {
				// The password is cleared only for a non-empty lock user id.
				String lockUserId = LockCache.getLockUserId(getActivity());
				if (!TextUtils.isEmpty(lockUserId)) {
					LockCache.savePassword(getActivity(), lockUserId, "");
				}
				if (callBack != null) {
					callBack.verifyFailAndLoginAgain();
				}
			}
		}
	}

	/**
	 * An error counts as a failed attempt only in verify mode; in set mode verifyFail does nothing
	 * and only the prompt is shown.
	 */
	@Override
	public void onError() {
		verifyFail(mNeedVerifyPreviousPassword);
		showPrompt("认证失败", true);
	}

	/**
	 * The dialog cannot be dismissed by touching outside it or by cancelling. In set mode it shows
	 * a fixed message, and OK finishes the activity. In verify mode it shows msg, and OK only
	 * closes it.
	 */
	@Override
	public void onAuthenticatedFail(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.base_dialog_warnning);
		if (!mNeedVerifyPreviousPassword) {
			builder.setMessage(R.string.base_text_fp_author_fail);
		} else {
			builder.setMessage(msg);
		}
		builder.setCanceledOnTounchOutside(false);
		builder.setCanceled(false);
		builder.setPositiveButton(R.string.base_label_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!mNeedVerifyPreviousPassword) {
							getActivity().finish();
						}
					}
				}).create().show();

	}

	/**
	 * Builds an AES/CBC/PKCS7 cipher and generates a fresh key under KEY_NAME that requires user
	 * authentication, so it is usable only through the fingerprint CryptoObject. Both callers pass
	 * ENCRYPT_MODE. Any exception leaves mCipher and mCryptoObject as they were.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void initCipher(int modeType) {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);

			KeyGenerator keyGen = KeyGenerator.getInstance(
					KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

			keyGen.init(new KeyGenParameterSpec.Builder(
					KEY_NAME,
					KeyProperties.PURPOSE_ENCRYPT
							| KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(
							KeyProperties.ENCRYPTION_PADDING_PKCS7).build());

			mCipher.init(modeType, keyGen.generateKey());

			mCryptoObject = new FingerprintManager.CryptoObject(mCipher);
		} catch (Exception e) {

		}
	}

}
