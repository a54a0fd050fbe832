/*
 * Runs one FingerprintManager authentication session, shows its state through an icon and a status
 * text, and reports results through Callback. startListening begins only when hardware is present
 * and a fingerprint is enrolled. stopListening cancels the session and marks the cancel as its
 * own, so the error callback that follows stays silent. Errors show warning text that resets to
 * the touch prompt after 800 ms; success shows the success state and calls onAuthenticated after
 * 500 ms.
 */
package com.velnevik.icolleague2.baseutil;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;

/**
 * 指纹识别工具类
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * Used both for resetting the error text and for delaying Callback.onError after an
     * authentication error.
     */
    static final long ERROR_TIMEOUT_MILLIS = 800;
    static final long SUCCESS_DELAY_MILLIS = 500;

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;
    /**
     * Set by stopListening so the error reported for our own cancel is not shown or forwarded.
     */
    boolean mSelfCancelled;

    public static FingerprintUiHelper build(FingerprintManager fingerprintManager,
                                            ImageView icon, TextView errorTextView, Callback callback) {
        return new FingerprintUiHelper(fingerprintManager, icon, errorTextView, callback);
    }

    private FingerprintUiHelper(FingerprintManager fingerprintManager,
                                ImageView icon, TextView errorTextView, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
    }

    /**
     * Both checks are needed; for example, hardware with no enrolled fingerprint returns false and
     * startListening does nothing.
     */
    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A new signal is made for each session, since stopListening cancels and drops the old
        // one.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        // A null handler makes FingerprintManager deliver callbacks on the main looper, which is
        // required because the callbacks touch views.
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        mIcon.setImageResource(R.drawable.base_fingerprint);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        if (!mSelfCancelled) {
            showError(errString);
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
            // Code 7 also reports the error text right away, while onError still follows after the
            // delay.
            if(errMsgId==7){
                //尝试次数过多，指纹被锁定
                mCallback.onAuthenticatedFail(errString.toString());
            }
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages are only displayed and not forwarded to the callback.
        showError(helpString);

    }

    @Override
    public void onAuthenticationFailed() {
        showError(mIcon.getResources().getString(
                R.string.fp_fail));
        // A rejected finger calls onError immediately, unlike onAuthenticationError, which waits
        // ERROR_TIMEOUT_MILLIS.
        mCallback.onError();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Removes a pending reset so it cannot overwrite the success text.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.base_fingerprint_success);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.success_color, null));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fp_ok));
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.base_fingerprint_fail);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color, null));
        // The old reset is removed before reposting, so each new error restarts the full 800 ms
        // window.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Restores the hint color, the touch prompt and the default icon.
     */
    Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.hint_color, null));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fp_touch));
            mIcon.setImageResource(R.drawable.base_fingerprint);
        }
    };

    public interface Callback {

        void onAuthenticated();

        void onAuthenticatedFail(String msg);

        void onError();
    }
}
