/*
 * Unlocks with a fingerprint, using the same keystore cipher setup as the set fragment.
 * FingerprintUiHelper listens between onResume and onPause. A match passes the stored oldPwd
 * argument to verifyPin. Each sensor error costs one attempt: mUnlockCount is decremented and
 * saved through LockCache, and at zero the cached password is cleared and verifyFailAndLoginAgain
 * is called. A failed authentication goes through a dialog whose OK also calls
 * verifyFailAndLoginAgain.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.FingerprintUiHelper;
import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

@TargetApi(Build.VERSION_CODES.M)
public class LockFingerprintVerifyFragment extends LockBaseVerifyFragment
		implements FingerprintUiHelper.Callback {

	private static final String KEY_NAME = "Passbook_KEY";
	FingerprintUiHelper mFingerprintUiHelper;
	private Cipher mCipher;
	private FingerprintManager.CryptoObject mCryptoObject;

	/**
	 * Read from the "oldPwd" argument; it is the credential sent to verifyPin on a fingerprint
	 * match, and null without arguments.
	 */
	private String oldPwd;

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
		View mView = inflater.inflate(R.layout.fragment_login_base_lock_fingerprint_verify, null);
		initView(mView);
		initData();
		// The cipher is built before the helper, so mCryptoObject is ready when onResume starts
		// listening.
		initCipher(Cipher.ENCRYPT_MODE);
		// These views are locals, so only the helper keeps a reference to them.
		ImageView mIconView = (ImageView) mView.findViewById(R.id.fp_icon);
		TextView mAreaView = (TextView) mView.findViewById(R.id.fp_area);
		FingerprintManager fingerprintManager = (FingerprintManager) getContext()
				.getSystemService(getContext().FINGERPRINT_SERVICE);
		// Static build called through the null field, hence the suppressed static-access warning.
		mFingerprintUiHelper = mFingerprintUiHelper.build(fingerprintManager,
				mIconView, mAreaView, this);

		return mView;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onResume() {
		super.onResume();
		mFingerprintUiHelper.startListening(mCryptoObject);
	}

	@Override
	public void onPause() {
		super.onPause();
		mFingerprintUiHelper.stopListening();
	}

	/**
	 * The fingerprint replaces typing: the credential handed in as an argument is verified on the
	 * user's behalf.
	 */
	@Override
	public void onAuthenticated() {
		if (callBack != null) {
			callBack.verifyPin(oldPwd);
		}
	}

	/**
	 * Every sensor error costs one attempt.
	 */
	@Override
	public void onError() {
		verifyFail(true);
	}

	/**
	 * The msg argument is not shown; the dialog always uses the fixed login-failure text. It
	 * cannot be dismissed by cancelling, and OK leads straight to verifyFailAndLoginAgain with no
	 * retry.
	 */
	@Override
	public void onAuthenticatedFail(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.base_dialog_warnning);
		builder.setMessage(R.string.base_text_fp_author_fail_login);
		builder.setCanceledOnTounchOutside(false);
		builder.setCanceled(false);
		builder.setPositiveButton(R.string.base_label_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (callBack != null) {
							callBack.verifyFailAndLoginAgain();
						}

					}
				}).create().show();

	}

	/**
	 * Same AES/CBC/PKCS7 key generation under KEY_NAME as the set fragment. Here an exception is
	 * logged, and mCryptoObject keeps its previous value.
	 */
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

			Log.e("Pb:FingerprintDialog",
					"Runtime error in initCipher.");
			Log.e("Pb:FingerprintDialog", e.toString());
		}
	}

	/**
	 * Decrements first, stores the new count under the lock user id, then checks it. From 3, one
	 * failure saves and shows 2. From 1, the count drops to 0 and is saved, the cached password is
	 * cleared for a non-empty id, and verifyFailAndLoginAgain is called.
	 */
	@Override
	public void verifyFail(boolean verify) {
		if (verify) {
			String lockUserId = LockCache.getLockUserId(activity);
			mUnlockCount--;

			LockCache.saveLockCount(activity, mUnlockCount, lockUserId);
			if (mUnlockCount > 0) {
				// The format string comes from the application context held by ICContext rather
				// than from the activity.
				String msg = ICContext.getInstance().getAndroidContext()
						.getResources()
						.getString(R.string.loginBase_label_ic_chance_count);
				String msgDecrease = String.format(msg, mUnlockCount);
				mPromptView.setText(msgDecrease);
			} else {
				if (!TextUtils.isEmpty(lockUserId)) {
					LockCache.savePassword(getActivity(), lockUserId, "");
				}
				if (callBack != null) {
					callBack.verifyFailAndLoginAgain();
				}
			}

		}
	}

}
