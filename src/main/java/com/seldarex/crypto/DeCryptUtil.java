package com.seldarex.crypto;

import com.seldarex.common.log.LogUtils;

import javax.crypto.Cipher;

/**
 * AES 解密
 */
public class DeCryptUtil {

    protected static byte[] decryptBytes(byte[] encoding, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, AESUtils.deriveAesKey(key));
            return cipher.doFinal(encoding);
        } catch (Exception e) {
            LogUtils.writeLogStr("DeCryptUtil", "decryptBytes has error:" + e.getMessage());
        }
        return null;
    }
}
