package com.lanretia.sandbox.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;

/**
 * 设备密钥对：用于加密本地密钥文件（cert.ini）。
 * 应用私有目录下有 emm.p12（PKCS12，口令为用户 PIN）时取其中的密钥对；
 * 否则首次使用时生成 RSA-2048 密钥对并保存在应用私有文件 emm_key.dat 中。
 * 另提供 RC4 编解码。
 */
public class P12Util {

    private static final String P12_FILE = "emm.p12";
    private static final String KEY_FILE = "emm_key.dat";

    private static KeyStore keyStore;
    private static PublicKey publicKey;
    private static PrivateKey privateKey;

    public static synchronized boolean isInit() {
        return publicKey != null && privateKey != null;
    }

    public static synchronized boolean init(Context context, String pin) {
        try {
            File p12 = new File(context.getFilesDir(), P12_FILE);
            if (p12.exists() && loadP12(p12, pin)) {
                return true;
            }
            File keyFile = new File(context.getFilesDir(), KEY_FILE);
            if (keyFile.exists() && loadKeyFile(keyFile)) {
                return true;
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            publicKey = pair.getPublic();
            privateKey = pair.getPrivate();
            saveKeyFile(keyFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean loadP12(File file, String pin) {
        InputStream in = null;
        try {
            char[] password = pin == null ? new char[0] : pin.toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            in = new FileInputStream(file);
            store.load(in, password);
            Enumeration<String> aliases = store.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (store.isKeyEntry(alias)) {
                    Key key = store.getKey(alias, password);
                    Certificate cert = store.getCertificate(alias);
                    if (key instanceof PrivateKey && cert != null) {
                        keyStore = store;
                        privateKey = (PrivateKey) key;
                        publicKey = cert.getPublicKey();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    private static boolean loadKeyFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int len = in.read(data, off, data.length - off);
                if (len < 0) {
                    break;
                }
                off += len;
            }
            String[] parts = new String(data, "UTF-8").split("\n");
            KeyFactory factory = KeyFactory.getInstance("RSA");
            publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(parts[0], Base64.NO_WRAP)));
            privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(parts[1], Base64.NO_WRAP)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            publicKey = null;
            privateKey = null;
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static void saveKeyFile(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        try {
            String text = Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP) + "\n"
                    + Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP);
            out.write(text.getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 由 emm.p12 加载时为其 KeyStore，使用本地生成的密钥对时为 null。
     */
    public static KeyStore getKeyStore() {
        return keyStore;
    }

    public static PublicKey getPublicKey() {
        return publicKey;
    }

    public static PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * RC4 加密文本（UTF-8），返回 Base64。
     */
    public static String RC4Encode(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        try {
            return Base64.encodeToString(rc4(text.getBytes("UTF-8"), key.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * RC4Encode 的逆过程。
     */
    public static String RC4Decode(String encoding, String key) {
        if (encoding == null || key == null) {
            return null;
        }
        try {
            return new String(rc4(Base64.decode(encoding, Base64.NO_WRAP), key.getBytes("UTF-8")), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 对文本（按 ISO-8859-1 逐字符取字节）做 RC4 运算（加解密相同），结果按 ISO-8859-1 转为文本，字节不丢失。
     */
    public static String invokeRC4(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            return new String(rc4(data.getBytes("ISO-8859-1"), key.getBytes("UTF-8")), "ISO-8859-1");
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] rc4(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        int i = 0;
        j = 0;
        for (int k = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
