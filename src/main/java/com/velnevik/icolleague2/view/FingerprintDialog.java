package com.velnevik.icolleague2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.baseutil.FingerprintUiHelper;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 指纹验证弹窗：验证通过回调 onConfirmed，取消或指纹被锁定时回调 onCanceled
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialog extends DialogFragment implements FingerprintUiHelper.Callback {

    private static final String TAG = "Pb:FingerprintDialog";
    private static final String KEY_NAME = "Passbook_KEY";

    /** 指纹验证结果回调 */
    public interface FingerprintListener {
        /**
         * @param withFingerprint 创建弹窗时传入的标志
         * @param token           验证通过后用指纹密钥加密的指纹数据，失败时为 null
         * @param extra           创建弹窗时传入的附加对象
         */
        void onConfirmed(boolean withFingerprint, byte[] token, Object extra);

        void onCanceled(boolean withFingerprint, Object extra);
    }

    private boolean mWithFingerprint;
    private Object mExtra;
    private FingerprintListener mListener;

    private FingerprintUiHelper mFingerprintUiHelper;
    private Cipher mCipher;
    private FingerprintManager.CryptoObject mCryptoObject;
    private boolean mFinished;

    /**
     * 回调给所在的 Activity（须实现 FingerprintListener）
     */
    public static FingerprintDialog build(boolean withFingerprint) {
        return build(withFingerprint, null, null);
    }

    public static FingerprintDialog build(boolean withFingerprint, Object extra, FingerprintListener listener) {
        FingerprintDialog dialog = new FingerprintDialog();
        dialog.mWithFingerprint = withFingerprint;
        dialog.mExtra = extra;
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mListener == null && context instanceof FingerprintListener) {
            mListener = (FingerprintListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (20 * density);
        root.setPadding(padding, padding, padding, (int) (8 * density));

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.base_fingerprint);
        root.addView(iconView, new LinearLayout.LayoutParams((int) (60 * density), (int) (60 * density)));

        TextView statusView = new TextView(context);
        statusView.setText(R.string.fp_touch);
        statusView.setTextColor(context.getResources().getColor(R.color.hint_color));
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        root.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancelView = new TextView(context);
        cancelView.setText(R.string.base_label_cancel);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        root.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager != null) {
            initCipher();
            mFingerprintUiHelper = FingerprintUiHelper.build(fingerprintManager, iconView, statusView, this);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFingerprintUiHelper == null || !mFingerprintUiHelper.isFingerprintAuthAvailable()) {
            // 没有指纹硬件或未录入指纹
            cancel();
            return;
        }
        mFingerprintUiHelper.startListening(mCryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFingerprintUiHelper != null) {
            mFingerprintUiHelper.stopListening();
        }
    }

    private void initCipher() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGen.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            mCipher.init(Cipher.ENCRYPT_MODE, keyGen.generateKey());
            mCryptoObject = new FingerprintManager.CryptoObject(mCipher);
        } catch (Exception e) {
            Log.e(TAG, "Runtime error in initCipher.");
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onAuthenticated() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        byte[] token = null;
        try {
            if (mCipher != null) {
                String data = CacheUtil.getInstance().getFingerprintData();
                token = mCipher.doFinal(TextUtils.isEmpty(data) ? new byte[0] : data.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        dismissAllowingStateLoss();
        if (mListener != null) {
            mListener.onConfirmed(mWithFingerprint, token, mExtra);
        }
    }

    @Override
    public void onAuthenticatedFail(String msg) {
        // 尝试次数过多，指纹被锁定
        cancel();
    }

    @Override
    public void onError() {
        // 单次识别失败，提示已由 FingerprintUiHelper 显示，继续等待
    }

    private void cancel() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        dismissAllowingStateLoss();
        if (mListener != null) {
            mListener.onCanceled(mWithFingerprint, mExtra);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancel();
    }
}
