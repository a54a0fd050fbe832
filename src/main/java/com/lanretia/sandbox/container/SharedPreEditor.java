package com.lanretia.sandbox.container;

import android.content.SharedPreferences;

import com.lanretia.sandbox.crypto.CryptFacade;

/**
 * SharedPreFile 的编辑器：加密模式下值先加密（Base64）再写入，读取时由 SharedPreFile 解密。
 * put 方法立即提交并返回提交结果。
 */
public class SharedPreEditor {

    private boolean encrypt;
    private SharedPreferences.Editor editor;

    public SharedPreEditor(boolean encrypt, SharedPreferences.Editor editor) {
        this.encrypt = encrypt;
        this.editor = editor;
    }

    private String wrap(String value) {
        if (encrypt && value != null) {
            return CryptFacade.unwrapText(value);
        }
        return value;
    }

    public boolean putString(String key, String value) {
        editor.putString(key, wrap(value));
        return editor.commit();
    }

    public boolean putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public boolean putLong(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    public boolean putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    /**
     * 清空并提交。
     */
    public boolean clear() {
        editor.clear();
        return editor.commit();
    }

    public boolean commit() {
        return editor.commit();
    }
}
