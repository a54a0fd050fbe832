package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * 签名校验：计算本应用签名证书的 MD5 指纹，与配置的 realSignChar 比较。
 * 比较时忽略大小写和冒号分隔符；取不到签名或未配置 realSignChar 时校验不通过。
 */
public class SignCheck {

    private final Context context;

    private final String realSignChar;

    public SignCheck(Context context, String realSignChar) {
        this.context = context;
        this.realSignChar = realSignChar;
    }

    /**
     * @return 签名与 realSignChar 一致时为 true
     */
    public boolean check() {
        if (TextUtils.isEmpty(realSignChar)) {
            return false;
        }
        String expected = normalize(realSignChar);
        Signature[] signatures = getSignatures();
        if (signatures == null || signatures.length == 0) {
            return false;
        }
        for (Signature signature : signatures) {
            String fingerprint = getFingerprint(signature);
            if (fingerprint != null && fingerprint.equals(expected)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private Signature[] getSignatures() {
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo == null) {
                    return null;
                }
                return info.signingInfo.hasMultipleSigners()
                        ? info.signingInfo.getApkContentsSigners()
                        : info.signingInfo.getSigningCertificateHistory();
            }
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 证书的 MD5 指纹（大写十六进制，无分隔符）
     */
    private static String getFingerprint(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String normalize(String value) {
        return value.replace(":", "").trim().toUpperCase();
    }
}
