package com.lanretia.sandbox.container;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretia.sandbox.crypto.CryptFacade;
import com.lanretia.sandbox.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SharedPreFile{

    private String filename = "default";
    private SharedPreferences sharedPreferences;
    private boolean encrypt = true;

    public SharedPreFile(String filename, Context context) {
        setEncrypt(true);
        setFilename(filename);
        setSharedfile(context.getSharedPreferences(filename, Context.MODE_PRIVATE));
    }

    /**
     * @return Current crypt mode, true is encrypt ,or is not
     */
    public boolean isEncrypt() {
        return encrypt;
    }

    /**
     * @param encrypt  true is encrypt ,or is not
     */
    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * @return Current file name
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @param filename Set file name
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @return Current crypt sharedPreferences
     */
    public SharedPreferences getSharedfile() {
        return sharedPreferences;
    }

    /**
     * @param sharedfile Set SharedPreferences
     */
    public void setSharedfile(SharedPreferences sharedfile) {
        this.sharedPreferences = sharedfile;
    }

    /**
     * get all the values of preference file according to encryption mode .
     * @return all key and value
     */
    public Map<String,Object> getAll() {
        Map<String,Object> all = (Map<String, Object>) sharedPreferences.getAll();
        if (encrypt) {
            Map<String,Object> map = new HashMap<String, Object>();
            Iterator<String> iterator = all.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = all.get(key);
                if(value instanceof Set){
                    map.put(key,getStringSet(key));
                }else{
                    map.put(key,CryptFacade.encryptToString(value.toString()));
                }
            }
            return map;
        }
        return all;
    }

    /**
     * get values of preference file according to encryption mode .
     * @param key key of values, do't empty
     * @param defaultValue the value of current to key
     * @return value of current to key
     */
    public String getString(String key, String defaultValue) {
        String value = sharedPreferences.getString(key,defaultValue);
        if ((encrypt)&&(!value.equals(defaultValue))) {
            value = CryptFacade.encryptToString(value);
        }
        return value;
    }

    /**
     * get Sts values of preference file according to encryption mode .
     * @param key key of values, do't empty
     * @return value of current to key
     */
    public Set<String> getStringSet(String key) {
        Set<String> stringSet = sharedPreferences.getStringSet(key,null);
        if (encrypt && stringSet != null) {
            Set<String> set = new HashSet<String>();
            for(String str :stringSet) {
                set.add(CryptFacade.encryptToString(str));
            }
            return set;
        }

        return stringSet;
    }
    /**
     * get Int values of preference file according to encryption mode .
     * @param key key of values, do't empty
     * @param defaultValue the value of current to key
     * @return value of current to key
     */
    public int getInt(String key, int defaultValue) {
        String value = getString(key,defaultValue+"");
        int ret = defaultValue;
        if (StringUtil.isNotBlank(value)) {
            ret = Integer.parseInt(value);
        }
        return ret;
    }

    /**
     * get Long values of preference file according to encryption mode .
     * @param key key of values, do't empty
     * @param defaultValue the value of current to key
     * @return value of current to key
     */
    public long getLong(String key, long defaultValue) {
        String value = getString(key,defaultValue+"");
        long ret = defaultValue;
        if (StringUtil.isNotBlank(value)) {
            ret = Long.parseLong(value);
        }
        return ret;
    }

    /**
     * get Float values of preference file according to encryption mode .
     * @param key key of values, do't empty
     * @param defaultValue the value of current to key
     * @return value of current to key
     */
    public float getFloat(String key, float defaultValue) {
        String value = getString(key,defaultValue+"");
        float ret = defaultValue;
        if (StringUtil.isNotBlank(value)) {
            ret = Float.parseFloat(value);
        }
        return ret;
    }

    /**
     * get Boolean values of preference file according to encryption mode .
     * @param key key of values, do't empty
     * @param defaultValue the value of current to key
     * @return value of current to key
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key,defaultValue+"");
        boolean ret = defaultValue;
        if (StringUtil.isNotBlank(value)) {
            ret = Boolean.parseBoolean(value);
        }
        return ret;
    }

    /**
     * get whether the key of values exists in the preference file.
     * @param key key of values, do't empty
     * @return whether the key is exists
     */
    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    public SharedPreEditor edit() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        return new SharedPreEditor(encrypt,editor);
    }
}
