package com.seldarex.crypto;

import com.seldarex.common.log.LogUtils;

import javax.crypto.Cipher;

/**
 * AES 加密
 */
public class EnCryptUtil {

    protected static byte[] encryptBytes(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, AESUtils.deriveAesKey(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.writeLogStr("EnCryptUtil", "encryptBytes has error:" + e.getMessage());
        }
        return null;
    }

    protected static byte[] encryptString(String text, String key) {
        try {
            return encryptBytes(text.getBytes("UTF-8"), key);
        } catch (Exception e) {
            LogUtils.writeLogStr("EnCryptUtil", "encryptString has error:" + e.getMessage());
        }
        return null;
    }
}
