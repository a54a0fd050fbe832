package com.lanretia.sandbox.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

/**
 * RSA 加解密（RSA/ECB/PKCS1Padding），数据超过一个分组时分段处理。
 */
public class RSAUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        int block = ((RSAKey) publicKey).getModulus().bitLength() / 8 - 11;
        return doFinal(Cipher.ENCRYPT_MODE, publicKey, data, block);
    }

    public static byte[] decryptData(byte[] data, PrivateKey privateKey) throws Exception {
        int block = ((RSAKey) privateKey).getModulus().bitLength() / 8;
        return doFinal(Cipher.DECRYPT_MODE, privateKey, data, block);
    }

    private static byte[] doFinal(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            int len = Math.min(block, data.length - offset);
            out.write(cipher.doFinal(data, offset, len));
        }
        return out.toByteArray();
    }
}
