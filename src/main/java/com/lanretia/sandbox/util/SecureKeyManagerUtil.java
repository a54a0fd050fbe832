/*
 * Keeps a secret string for each package in a JSON map. The map is RSA-encrypted with the public
 * key from P12Util, Base64-encoded and written to the app-private file cert.ini. readKeyFile
 * decrypts it with the matching private key, and saveKeyFile replaces the whole file. Both first
 * initialise P12Util with EMMInternalData.pin if it is not ready. getSecureKey returns a package's
 * stored 48-character key, or creates, saves and re-reads one when it is absent. The delete
 * methods read the full map, edit it and rewrite it.
 */
package com.lanretia.sandbox.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.crypto.Base64Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecureKeyManagerUtil {
    
    /**
     * Failures are only logged, so a caller cannot tell a failed write from a good one;
     * getSecureKey rereads the file through isKeySaved for this reason.
     */
    private static void saveKeyFile(Context mContext, String writestr) {
        if (!P12Util.isInit()) {
            P12Util.init(mContext, EMMInternalData.pin);
        }
        OutputStreamWriter os = new OutputStreamWriter(System.out);
        try {
            os.close();
        } catch (IOException e1) {
        }
        FileOutputStream fout = null;
        try {
            DebugLogger.log(1, "SecureKeyManagerUtil",
                    "writeFile");
            // MODE_PRIVATE replaces any existing cert.ini, so writestr must hold the complete map,
            // not a single entry.
            fout = mContext.openFileOutput("cert.ini", Context.MODE_PRIVATE);
            // 写入cert.ini
            PublicKey publicKey = P12Util.getPublicKey();
            byte[] encryptedData = RSAUtil.encryptData(writestr.getBytes("UTF8"),
                    publicKey);
            String encryptValue = new String(Base64Utils.encode(encryptedData));
            fout.write(encryptValue.getBytes());
            fout.flush();
        } catch (Exception e) {
            DebugLogger.log(3, "SecureKeyManagerUtil","保存密钥文件失败", e);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the decrypted JSON map, "" when the file is new or decryption gives null, or null
     * when reading a non-empty file throws.
     */
    private static String readKeyFile(Context mContext) {
        if (!P12Util.isInit()) {
            P12Util.init(mContext, EMMInternalData.pin);
        }
        FileInputStream fin = null;
        File file = new File(mContext.getFilesDir().getPath() + "/cert.ini");
        // Creating an empty file first lets openFileInput succeed on first use, so a brand-new
        // store reads back as "" instead of failing.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        String readstr = "";
        try {
            fin = mContext.openFileInput("cert.ini");
            byte[] readbytes = new byte[fin.available()];
            fin.read(readbytes);
            PrivateKey key = P12Util.getPrivateKey();
            byte[] decryptData = RSAUtil.decryptData(Base64Utils.decode(new String(readbytes)), key);
            if (decryptData!=null) {
                readstr = new String(new String(decryptData, "UTF-8"));
            }
        } catch (Exception e) {
        	DebugLogger.log(3, "SecureKeyManagerUtil",
                    "getKeyStore==null?:" + (P12Util.getKeyStore()==null)+"readFile has a error username:"+EMMInternalUtil.getUsername(mContext)+" deviceid:"+EMMInternalUtil.getDeviceID(mContext), e);
            // A failure on a non-empty file becomes null, which stops getSecureKey and the delete
            // methods from treating an unreadable store as empty and overwriting its keys.
            if (file.length() > 0) {
                readstr = null;
            }
        } finally {
            if (fin != null)
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return readstr;
    }
    
    public static synchronized String getSecureKey(Context mContext, String packageName) {
        String jsonStr = readKeyFile(mContext);
        if (jsonStr == null) {
            return null;
        }
        
        DebugLogger.log(1, "SecureKeyManagerUtil", "getSecureKey jsonStr isEmpty:"
                + TextUtils.isEmpty(jsonStr));

        String random = null;
        Gson gson = new Gson();
        Map<String, String> properties = null;
        try {
            // An empty store yields an empty map, so the first call for any package goes straight
            // to key creation.
            if (TextUtils.isEmpty(jsonStr)) {
                properties = new HashMap<>();
            } else {
                Type type = new TypeToken<Map<String, String>>(){}.getType();
                properties = gson.fromJson(jsonStr, type);
            }
            if (properties != null) {
                random = properties.get(packageName);
            } else {
                random = "";
            }
            if (TextUtils.isEmpty(random)) {
                // Example: a first call for "com.a" on an empty store makes a 48-character key and
                // saves {"com.a": key}. It then rereads the file and returns null if the decrypted
                // map lacks that exact key.
                random = createRandomCharData(48);
                if (properties == null) {
                    properties = new HashMap<>();
                }
                properties.put(packageName, random);
                saveKeyFile(mContext,gson.toJson(properties));
                if (!isKeySaved(mContext, packageName, random)) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Recovery is done only for the app's own package. If parsing threw before properties
            // was set, the new map holds only this entry, so saving it drops every other package's
            // key from cert.ini.
            if (TextUtils.equals(packageName, mContext.getPackageName())) {
                DebugLogger.log(3, "getSecureKey ", "重新创建");
                random = createRandomCharData(48);
                if (properties == null) {
                    properties = new HashMap<>();
                }
                properties.put(packageName, random);
                saveKeyFile(mContext,gson.toJson(properties));
                if (!isKeySaved(mContext, packageName, random)) {
                    return null;
                }
                File file = new File(mContext.getFilesDir().getAbsolutePath()
                        + File.separator + "emm");
                if (file.exists()) {
                    file.delete();
                }
            }
            // Other packages get no recovery; random keeps whatever it held when the exception
            // hit, which is null if parsing failed.
            DebugLogger.log(3, "SecureKeyManagerUtil",
                    "getSecureKey Exception:" + e.getMessage() + ","
                            + "packageName:" + packageName);
        }
        return random;
    }

    /**
     * Confirms a write by decrypting cert.ini again and comparing the entry for packageName with
     * key; an empty or unreadable store counts as not saved.
     */
    private static boolean isKeySaved(Context mContext, String packageName, String key) {
        String saved = readKeyFile(mContext);
        if (TextUtils.isEmpty(saved)) {
            return false;
        }
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> stored = new Gson().fromJson(saved, type);
        return stored != null && TextUtils.equals(stored.get(packageName), key);
    }

    public static synchronized boolean isExistSecureKey(Context mContext,
            String packageName) {
        // TextUtils.isEmpty treats a null read as empty, so an unreadable store reports no key
        // instead of throwing.
        String jsonStr = readKeyFile(mContext);
        Gson gson = new Gson();
        Map<String, String> properties;
        if (TextUtils.isEmpty(jsonStr)) {
            properties = new HashMap<>();
        } else {
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            properties = gson.fromJson(jsonStr, type);
        }
        String system = properties.get(packageName);
        if (TextUtils.isEmpty(system)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each position first picks one of three groups uniformly, then a member of that group. Each
     * digit therefore appears with probability 1/30 and each letter with 1/78. A length of zero or
     * less gives "".
     */
    public static String createRandomCharData(int length) {
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        SecureRandom randdata = new SecureRandom();
        int category;
        for (int i = 0; i < length; i++) {
            category = random.nextInt(3);
            switch (category) {
            case 0:
                sb.append(randdata.nextInt(10));
                break;
            case 1:
                sb.append((char) (randdata.nextInt(26) + 'A'));
                break;
            case 2:
                sb.append((char) (randdata.nextInt(26) + 'a'));
                break;
            }
        }
        return sb.toString();
    }

    public static void deleteSecureKey(Context mContext, String packageName) {
        String jsonStr = readKeyFile(mContext);
        Gson gson = new Gson();
        Map<String, String> properties;
        // Empty or null reads return without writing, so a store that failed to decrypt is left as
        // it is.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        properties = gson.fromJson(jsonStr, type);
        properties.remove(packageName);
        jsonStr = gson.toJson(properties);
        saveKeyFile(mContext,jsonStr);
    }

    public static void deleteSecureKey(Context mContext, List<String> list) {
        String jsonStr = readKeyFile(mContext);
        Gson gson = new Gson();
        Map<String, String> properties;
        // Same guard as the single-package form; a null or empty list also skips the rewrite.
        if (TextUtils.isEmpty(jsonStr) || list == null || list.isEmpty()) {
            return;
        }
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        properties = gson.fromJson(jsonStr, type);
        for (String packageName : list) {
            properties.remove(packageName);
        }
        jsonStr = gson.toJson(properties);
        saveKeyFile(mContext,jsonStr);
    }
    
    /**
     * Removing cert.ini discards every package's key; the next read creates an empty file, so
     * later getSecureKey calls generate new keys.
     */
    public static void deleteFile(Context mContext) {
    	File file = new File(mContext.getFilesDir().getPath() + "/cert.ini");
        if (file.exists()) {
        	file.delete();
        }
    }
}
