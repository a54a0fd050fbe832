/*
 * Gives one properties file under a user path a typed key-value interface by forwarding each put
 * or get to PropertyStore with the resolved path and the encrypt flag. Writes store the key under
 * a type prefix chosen from the value's class. Each getter adds the matching prefix from
 * PropertyStore.typePrefixes, so it finds only values written with that same type. The file is
 * created in the constructor and again before every put, because writes load the existing file
 * first.
 */
package com.lanretia.sandbox.container;

import android.content.Context;
import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.util.FileControl;
import com.lanretia.sandbox.util.StringUtil;

import java.io.File;

public class DataContainer {

    private String strFilePath;
    /**
     * Resolved by FileControl in the constructor; every PropertyStore call gets this path, not
     * strFilePath.
     */
    private String realFilePath;
    private File file;
    private boolean encrypt;

    /**
     * Throws with an empty message when the resolved path is blank, so a built container always
     * has a non-blank realFilePath.
     */
    public DataContainer(Context context, String strPath, String strFilePath, boolean encrypt) throws Exception {
        this.strFilePath = strFilePath;
        this.encrypt = encrypt;
        this.realFilePath = FileControl.getRealUserFilePath(context, strPath, strFilePath);
        if (StringUtil.isBlank(this.realFilePath)) {
            throw new Exception("");
        }
        createFile();
    }

    public String getStrFilePath() {
        return strFilePath;
    }

    public void setStrFilePath(String strFilePath) {
        this.strFilePath = strFilePath;
    }

    public boolean isEncrypt() {
        return this.encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * Parent directories are made first, since createNewFile cannot create them. A failure to
     * create the file is only logged, not thrown.
     */
    public void createFile() {
        file = new File(this.realFilePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                DebugLogger.log(Log.DEBUG, DataContainer.class.getSimpleName(), "createFile has a error", e);
            }
        }
    }

    /**
     * Recreates the file before writing because writeProperty loads the file first, and clear()
     * may have deleted it; put("age", "x") stores key "$1age".
     */
    public boolean put(String key, String value) {
        createFile();
        return PropertyStore.saveValue(key, value, this.realFilePath, this.encrypt);
    }

    /**
     * Stored under "$2" + key, so put("age", 5) and put("age", "5") make two separate entries,
     * "$2age" and "$1age".
     */
    public boolean put(String key, Integer value) {
        createFile();
        return PropertyStore.saveValue(key, value, this.realFilePath, this.encrypt);
    }

    public boolean put(String key, Double value) {
        createFile();
        return PropertyStore.saveValue(key, value, this.realFilePath, this.encrypt);
    }

    public boolean put(String key, Boolean value) {
        createFile();
        return PropertyStore.saveValue(key, value, this.realFilePath, this.encrypt);
    }

    /**
     * Arrays are joined into one value; put("ids", new String[]{"a","b"}) writes "$5ids" =
     * "a$$$$$b" before any encryption.
     */
    public boolean put(String key, String[] value) {
        createFile();
        return PropertyStore.saveArray(key, value, this.realFilePath, this.encrypt);
    }

    public boolean put(String key, Integer[] value) {
        createFile();
        return PropertyStore.saveArray(key, value, this.realFilePath, this.encrypt);
    }

    public boolean put(String key, Double[] value) {
        createFile();
        return PropertyStore.saveArray(key, value, this.realFilePath, this.encrypt);
    }

    public boolean put(String key, Boolean[] value) {
        createFile();
        return PropertyStore.saveArray(key, value, this.realFilePath, this.encrypt);
    }

    public boolean put(String key, Long value) {
        createFile();
        return PropertyStore.saveValue(key, value, this.realFilePath, this.encrypt);
    }

    public String getString(String key) {
        return (String) PropertyStore.getValue(PropertyStore.typePrefixes[0] + key, this.realFilePath, "", this.encrypt);
    }

    /**
     * A missing or blank entry gives 0, and a key saved only as a String also gives 0, since "$2"
     * + key is not found.
     */
    public Integer getInt(String key) {
        return (Integer) PropertyStore.getValue(PropertyStore.typePrefixes[1] + key, this.realFilePath, 0, this.encrypt);
    }

    public Double getDouble(String key) {
        return (Double) PropertyStore.getValue(PropertyStore.typePrefixes[2] + key, this.realFilePath, 0.00, this.encrypt);
    }

    public Boolean getBoolean(String key) {
        return (Boolean) PropertyStore.getValue(PropertyStore.typePrefixes[3] + key, this.realFilePath, false, this.encrypt);
    }

    /**
     * Returns null when no entry exists, unlike the scalar getters, which fall back to a default.
     */
    public String[] getStringArr(String key) {
        return (String[]) PropertyStore.getArray(PropertyStore.typePrefixes[4] + key, this.realFilePath, this.encrypt);
    }

    public Integer[] getIntArr(String key) {
        return (Integer[]) PropertyStore.getArray(PropertyStore.typePrefixes[5] + key, this.realFilePath, this.encrypt);
    }

    public Double[] getDoubleArr(String key) {
        return (Double[]) PropertyStore.getArray(PropertyStore.typePrefixes[6] + key, this.realFilePath, this.encrypt);
    }

    public Boolean[] getBooleanArr(String key) {
        return (Boolean[]) PropertyStore.getArray(PropertyStore.typePrefixes[7] + key, this.realFilePath, this.encrypt);
    }

    public Long getLong(String key, Long defaultValue) {
        return (Long) PropertyStore.getValue(PropertyStore.typePrefixes[8] + key, this.realFilePath, defaultValue, this.encrypt);
    }

    public String getString(String key, String defaultValue) {
        return (String) PropertyStore.getValue(PropertyStore.typePrefixes[0] + key, this.realFilePath, defaultValue, this.encrypt);
    }

    public Integer getInt(String key, Integer defaultValue) {
        return (Integer) PropertyStore.getValue(PropertyStore.typePrefixes[1] + key, this.realFilePath, defaultValue, this.encrypt);
    }

    public Double getDouble(String key, Double defaultValue) {
        return (Double) PropertyStore.getValue(PropertyStore.typePrefixes[2] + key, this.realFilePath, defaultValue, this.encrypt);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return (Boolean) PropertyStore.getValue(PropertyStore.typePrefixes[3] + key, this.realFilePath, defaultValue, this.encrypt);
    }

    /**
     * Only drops references; PropertyStore opens and closes its streams on each call, so no file
     * handle is held here.
     */
    public void close() {
        this.file = null;
        this.strFilePath = null;
        this.realFilePath = null;
    }

    /**
     * Takes the key without a prefix and removes it under all nine type prefixes, so every typed
     * value for that key goes.
     */
    public boolean delete(String key) {
        return PropertyStore.removeProperty(key, this.realFilePath);
    }

    /**
     * Deletes the whole file; the next put recreates it empty through createFile.
     */
    public boolean clear() {
        return PropertyStore.deleteFile(this.realFilePath);
    }

    public boolean isExists() {
        this.file = new File(realFilePath);
        return this.file.exists();
    }
}
