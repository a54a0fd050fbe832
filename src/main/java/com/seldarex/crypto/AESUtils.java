/*
 * Keeps a user's password-derived secrets in static fields shared by every caller and stores them
 * through ClientShareXMLUtils.userinfo. initCryptContext clears the cache, sets saltedPassword to
 * the password plus COMMONKEY, saves a check value (COMMONKEY encrypted under the MD5 of
 * saltedPassword), then calls loadFilePassword. loadFilePassword either decrypts the stored folder
 * password or creates one and stores it encrypted under that same MD5 key. updatePassword checks
 * the old password against the check value, then re-encrypts both values under the new one.
 * loadFilePassword depends on saltedPassword and context being set first.
 */
package com.seldarex.crypto;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.lanretia.sandbox.crypto.CryptoProvider;
import com.seldarex.common.ClientShareXMLUtils;
import com.seldarex.common.CommonUtils;
import com.seldarex.common.log.LogUtils;
import com.seldarex.common.util.Base64Utils;
import com.velnevik.sdktools.util.JQStringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

/**
 * 功能：实现AES加密。
 */
public class AESUtils {
    /** 公共密钥（盐值）. */
    public static final String COMMONKEY = "seldarex";
    /** 用户用来加密的密钥. */
    private static String saltedPassword;
    /** 生成的密钥. */
    private static String filePassword;
    /** 上下文对象. */
    private static Context context;

    /**
     * 功能：获取加盐的密码.
     * @return String 加盐的密码
     */
    protected static String getSaltedPassword() {
        return saltedPassword;
    }

    /** 根据字符串构建AES秘钥.
     *  @param strkey 密钥
     *  @return Key
     *  @throws NoSuchAlgorithmException 异常
     *  @throws NoSuchProviderException 异常
     */
    protected static Key deriveAesKey(String strkey)
            throws NoSuchAlgorithmException, NoSuchProviderException {

        // getBytes() uses the platform default charset, so a non-ASCII key gives the same seed
        // only under the same default charset.
        byte[] key = strkey.getBytes();
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom random;
        // The PRNG provider is picked by SDK level because the derived key is only repeatable if
        // the same SHA1PRNG algorithm turns the seed into the key bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0 起移除了 "Crypto" provider，用重新登记的同一 SHA1PRNG 实现，派生出的密钥不变
            random = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            random = SecureRandom.getInstance("SHA1PRNG");
        }

        // Seeding before any output makes this SHA1PRNG deterministic, so kgen.init(256, random)
        // draws the same 32 key bytes for the same strkey each time.
        random.setSeed(key);
        kgen.init(256, random);
        SecretKey secretKey = kgen.generateKey();
        // The generated key is rewrapped as a plain SecretKeySpec over its encoded bytes.
        byte[] enCodeFormat = secretKey.getEncoded();
        return new SecretKeySpec(enCodeFormat, "AES");
    }

    /**
     *  初始化账号密钥.
     *  @param username 用户名
     *  @param password 密码
     *  @param mcontext 上下文
     *  @return boolean
     */
    protected static boolean initCryptContext(String username, String password,
            Context mcontext) {
        String logStr = "";
        LogUtils.writeLogStr("AESUtils", "initCryptContext begin..");
        // clear memory keys
        clearCacheKey();
        // context is set before either branch because loadFilePassword and saveClientInfo write
        // through it.
        context = mcontext;
        //将刚才传入的用户对象的用户名和密码的信息持久化到本地
        if (StringUtils.isNotBlank(password)
                && StringUtils.isNotBlank(username)) {
            try {
                //创建存放文件的文件夹
                CommonUtils.createFilePackage(username);
            } catch (IOException e1) {
                logStr = "IOException :" + e1.getMessage();
                LogUtils.writeLogStr("AESUtils", logStr);
                // On this failure the caches stay cleared and saltedPassword stays null.
                return false;
            }

            //设置文件夹权限
            CommonUtils.gantFilePermission(username);
            //密码密钥
            saltedPassword = password + COMMONKEY;
            //用于校验用户秘钥
            String strabc = Base64Utils.encode(EnCryptUtil.encryptString(COMMONKEY,
                    JQStringUtil.getMD5Str(saltedPassword)));
            //要给用户类赋值，最后写到xml文件里去的，javabean
            ClientShareXMLUtils.userinfo.setStrpassword(password);
            //pwdcert
            ClientShareXMLUtils.userinfo.setStrpwdcert(strabc);
            //用户名
            ClientShareXMLUtils.strusername = username;
            ClientShareXMLUtils.userinfo.setStrusername(username);
            //获取文件夹密码并放缓存
            loadFilePassword();
            // This save stores password, check value and username; loadFilePassword may already
            // have saved once if it generated a new folder password.
            ClientShareXMLUtils.saveClientInfo(context);
        } else {
            // A blank username or password still replaces context and clears both caches.
            logStr = "initCryptContext failed!";
            LogUtils.writeLogStr("AESUtils", logStr);
            return false;
        }
        LogUtils.writeLogStr("AESUtils", "initCryptContext success!");
        return true;
    }

    /** 获取文件夹密码，没有时生成新密码并加密保存.
     *  @return String
     */
    protected static String loadFilePassword() {
        // Once loaded, the cached value is returned until clearCacheKey runs.
        if (StringUtils.isBlank(filePassword)) {
            String strfilepwd = ClientShareXMLUtils.userinfo.getStrfilepwd();
            LogUtils.writeLogStr("AESUtils", "npstrkey cache is blank,"
                    + "enfilepwd is:" + strfilepwd);

            // The key material is the in-memory saltedPassword, so initCryptContext or
            // updatePassword must run first.
            String salt = saltedPassword;

            String tempNpstrkey = null;

            if (StringUtils.isBlank(strfilepwd)) {
                // With no stored folder password, a fresh identifier becomes the folder password.
                // It is encrypted under MD5(saltedPassword) and saved at once.
                tempNpstrkey = JQStringUtil.createUID();
                String tempenstr = "";
                try {
                    tempenstr = Base64Utils.encode(EnCryptUtil.encryptBytes(
                            tempNpstrkey.getBytes("UTF-8"), JQStringUtil.getMD5Str(salt)));
                } catch (UnsupportedEncodingException e) {
                    LogUtils.writeLogStr("AESUtils",
                            "getNpstrkey UnsupportedEncodingException:"
                                    + e.getMessage());
                }
                ClientShareXMLUtils.userinfo.setStrfilepwd(tempenstr);
                ClientShareXMLUtils.saveClientInfo(context);
            } else {
                byte[] npbt = null;
                try {
                    npbt =
                            DeCryptUtil.decryptBytes(Base64Utils.decode(strfilepwd),
                                    JQStringUtil.getMD5Str(salt));
                    // A null decrypt result, for example under a different salt, leaves
                    // filePassword blank, so the next call tries to decrypt again.
                    if (npbt != null) {
                        tempNpstrkey = new String(npbt, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.writeLogStr("AESUtils",
                            "getNpstrkey UnsupportedEncodingException"
                            + ":" + e.getMessage());
                }
            }
            filePassword = tempNpstrkey;
        }
        // Only whether a key was loaded is logged, never the key.
        LogUtils.writeLogStr("AESUtils",
                "getNpstrkey npstrkey loaded:" + StringUtils.isNotBlank(filePassword));
        return filePassword;
    }

    /** 修改密码.
     *  @param newpwd 新密码
     *  @param oldpwd 密码
     *  @param mcontext 上下文
     *  @return boolean
     */
    protected static boolean updatePassword(String newpwd, String oldpwd,
            Context mcontext) {
        context = mcontext;
        if (StringUtils.isNotBlank(newpwd) && StringUtils.isNotBlank(oldpwd)) {
            String strpassword =
                    ClientShareXMLUtils.userinfo.getStrpassword();
            String strpwdcert =
                    ClientShareXMLUtils.userinfo.getStrpwdcert();
            String enfilepwd =
                    ClientShareXMLUtils.userinfo.getStrfilepwd();

            // The stored password and check value must exist. A missing folder password only
            // surfaces as a null decrypt result below.
            if (StringUtils.isBlank(strpassword)
                    || StringUtils.isBlank(strpwdcert)) {
                return false;
            } else {
                try {
                    // Both values are decrypted with MD5(oldpwd + COMMONKEY), the same salting
                    // initCryptContext uses for saltedPassword.
                    byte[] filepwdbytes =
                            DeCryptUtil.decryptBytes(Base64Utils.decode(enfilepwd),
                                    JQStringUtil.getMD5Str(oldpwd + COMMONKEY));
                    byte[] certbytes =
                            DeCryptUtil.decryptBytes(Base64Utils.decode(strpwdcert),
                                    JQStringUtil.getMD5Str(oldpwd + COMMONKEY));
                    if (filepwdbytes == null || certbytes == null) {
                        return false;
                    }
                    String tempstrfilepwd = new String(filepwdbytes, "UTF-8");

                    String md5 = new String(certbytes, "UTF-8");

                    // The old password is accepted only if the check value decrypts back to
                    // COMMONKEY. A wrong password returns false before any state changes.
                    if (!COMMONKEY.equals(md5)) {
                        return false;
                    }

                    // Only the wrapping key changes. The plain folder password stays the same, so
                    // the filePassword cache stays valid and data under it remains readable.
                    saltedPassword = newpwd + COMMONKEY;
                    String strabc = Base64Utils.encode(
                            EnCryptUtil.encryptString(COMMONKEY,
                                    JQStringUtil.getMD5Str(saltedPassword)));
                    String enstrfilepwd = Base64Utils.encode(
                            EnCryptUtil.encryptBytes(tempstrfilepwd.getBytes("UTF-8"),
                                    JQStringUtil.getMD5Str(saltedPassword)));
                    ClientShareXMLUtils.userinfo.setStrpassword(newpwd);
                    ClientShareXMLUtils.userinfo.setStrpwdcert(strabc);

                    ClientShareXMLUtils.userinfo.setStrfilepwd(enstrfilepwd);

                    //写入文件
                    ClientShareXMLUtils.saveClientInfo(context);
                    //重新加载用户文件到缓存
                    ClientShareXMLUtils.reloadClientInfo(context);
                } catch (UnsupportedEncodingException e) {
                    LogUtils.writeLogStr(
                            "AESUtils", "updateRpstrkey :" + e.getMessage());
                    return false;
                }
                return true;
            }
        } else {
            return false;
        }
    }


    /** 构建用于提交的证书包.
     * @return Map
     */
    protected static Map<String, String> buildCertMap() {
        // The returned map holds the plain stored password along with identity, username and
        // device id.
        Map<String, String> map = new HashMap<String, String>();
        String stridentity = ClientShareXMLUtils.userinfo.getStridentity();
        String strusername = ClientShareXMLUtils.strusername;
        String strpassword = ClientShareXMLUtils.userinfo.getStrpassword();
        String uidmobiledevid = ClientShareXMLUtils.uidmobiledevid;
        map.put("stridentity", stridentity);
        map.put("strusername", strusername);
        map.put("strpassword", strpassword);
        map.put("uidmobiledevid", uidmobiledevid);
        Gson gson = new Gson();
        // 日志中不输出密码
        Map<String, String> logMap = new HashMap<String, String>(map);
        logMap.put("strpassword", "***");
        //对象转JSON
        String jsonstr = gson.toJson(logMap);
        LogUtils.writeLogStr("AESUtils", "queryCertMsg :" + jsonstr);
        return map;
    }

    /**
     * 功能：清除缓存.
     */
    public static void clearCacheKey() {
        // With both caches cleared, the next loadFilePassword call must read from storage and
        // decrypt again.
        filePassword = null;
        saltedPassword = null;
    }

    /**
     * 功能：获取上下文对象.
     * @return Context 上下文对象
     */
    public static Context getContext() {
        return context;
    }

    /** 退出登录.
     * @param mcontext 上下文
     * @return boolean
     */
    public static boolean logOut(Context mcontext) {
        // Returns true whatever logoutUser does.
        ClientShareXMLUtils.logoutUser(mcontext);
        return true;
    }
}
