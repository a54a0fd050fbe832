package com.lanretia.pin.service;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.pin.service.entity.EMMLockType;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.sandbox.util.EMMInternalData;

/**
 * 应用锁（PIN）管理：保存 PIN 与锁类型、安全策略下发的锁规则（最小长度、复杂度、有效期、免验证时长），
 * 并按规则检查当前 PIN。数据保存在加密的 SharedPreFile 中。
 */
public class PINManager {

    private static final String CONTAINER = "emm_pin_data";

    private static final String KEY_PIN = "pin";
    private static final String KEY_PIN_SAVE_TIME = "pin_save_time";
    private static final String KEY_LOCK_TYPE = "lock_type";
    private static final String KEY_PIN_NEED_RESET = "pin_need_reset";
    private static final String KEY_NOT_VERIFY_TIME = "not_verify_time";
    private static final String KEY_PIN_VALIDITY = "pin_validity";
    private static final String KEY_PATTERN_MIN_LENGTH = "pattern_min_length";
    private static final String KEY_NUMBER_MIN_LENGTH = "number_min_length";
    private static final String KEY_COMPLEX_MIN_LENGTH = "complex_min_length";
    private static final String KEY_PATTERN_ENABLE = "pattern_enable";
    private static final String KEY_NUMBER_ENABLE = "number_enable";
    private static final String KEY_COMPLEX_ENABLE = "complex_enable";
    private static final String KEY_COMPLEX_INCLUDE_NUM = "complex_include_num";
    private static final String KEY_COMPLEX_INCLUDE_ALPHA = "complex_include_alpha";
    private static final String KEY_COMPLEX_INCLUDE_SPECIAL = "complex_include_special";

    /**
     * 图案锁最少连接点数
     */
    private static final int DEFAULT_PATTERN_MIN_LENGTH = 4;
    private static final int DEFAULT_NUMBER_MIN_LENGTH = 6;
    /**
     * 默认免验证时长（分钟）
     */
    private static final int DEFAULT_NOT_VERIFY_TIME = 5;

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private static PINManager mInstance;

    private Context mContext;

    /**
     * 临时不做锁屏检查（如调起系统页面返回时），只作用于下一次检查。
     */
    private boolean isTemDisableScreenPermiss;

    private PINManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PINManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PINManager(context);
        }
        return mInstance;
    }

    private SharedPreFile getFile() {
        return EMMInternalUtil.getShareFileContainer(mContext, CONTAINER);
    }

    private String getString(String key, String def) {
        SharedPreFile file = getFile();
        return file == null ? def : file.getString(key, def);
    }

    private int getInt(String key, int def) {
        SharedPreFile file = getFile();
        return file == null ? def : file.getInt(key, def);
    }

    private long getLong(String key, long def) {
        SharedPreFile file = getFile();
        return file == null ? def : file.getLong(key, def);
    }

    private boolean getBoolean(String key, boolean def) {
        SharedPreFile file = getFile();
        return file == null ? def : file.getBoolean(key, def);
    }

    private void putString(String key, String value) {
        SharedPreFile file = getFile();
        if (file != null) {
            file.edit().putString(key, value == null ? "" : value);
        }
    }

    private void putInt(String key, int value) {
        SharedPreFile file = getFile();
        if (file != null) {
            file.edit().putInt(key, value);
        }
    }

    private void putLong(String key, long value) {
        SharedPreFile file = getFile();
        if (file != null) {
            file.edit().putLong(key, value);
        }
    }

    private void putBoolean(String key, boolean value) {
        SharedPreFile file = getFile();
        if (file != null) {
            file.edit().putBoolean(key, value);
        }
    }

    // ---------------- PIN ----------------

    /**
     * 保存 PIN，同时记下保存（验证）时间，PIN 也放入内存供沙箱密钥使用。
     */
    public void savePIN(String pin) {
        putString(KEY_PIN, pin);
        putLong(KEY_PIN_SAVE_TIME, System.currentTimeMillis());
        EMMInternalData.pin = pin;
    }

    public String getPIN() {
        return getString(KEY_PIN, "");
    }

    public boolean isPINEmpty() {
        return TextUtils.isEmpty(getPIN());
    }

    public void clearPIN() {
        putString(KEY_PIN, "");
        putLong(KEY_PIN_SAVE_TIME, 0);
        EMMInternalData.pin = null;
    }

    /**
     * 清除所有应用锁数据（PIN、锁类型与策略规则）。
     */
    public void clearAll() {
        SharedPreFile file = getFile();
        if (file != null) {
            file.edit().clear();
        }
        EMMInternalData.pin = null;
        isTemDisableScreenPermiss = false;
    }

    public void saveLockType(int lockType) {
        putInt(KEY_LOCK_TYPE, lockType);
    }

    public int getLockType() {
        return getInt(KEY_LOCK_TYPE, EMMLockType.PATTERN.getValue());
    }

    public boolean isPinNeedReset() {
        return getBoolean(KEY_PIN_NEED_RESET, false);
    }

    public void setPinNeedReset(boolean needReset) {
        putBoolean(KEY_PIN_NEED_RESET, needReset);
    }

    // ---------------- 免验证时长 ----------------

    /**
     * @param minutes 离开应用后多少分钟内免验证，0 为每次都验证
     */
    public void resetNotVerifyTime(int minutes) {
        putInt(KEY_NOT_VERIFY_TIME, minutes);
    }

    public int getNotVerifyTime() {
        return getInt(KEY_NOT_VERIFY_TIME, DEFAULT_NOT_VERIFY_TIME);
    }

    public void setTemDisableScreenPermiss(boolean disable) {
        isTemDisableScreenPermiss = disable;
    }

    /**
     * 距上次保存/验证 PIN 是否已超过免验证时长。
     */
    public boolean isPassLimitTime() {
        if (isTemDisableScreenPermiss) {
            isTemDisableScreenPermiss = false;
            return false;
        }
        long last = getLong(KEY_PIN_SAVE_TIME, 0);
        if (last <= 0) {
            return true;
        }
        return System.currentTimeMillis() - last > getNotVerifyTime() * MINUTE;
    }

    // ---------------- 策略规则 ----------------

    /**
     * @param days PIN 有效天数，0 为不限
     */
    public void savePinValidity(int days) {
        putInt(KEY_PIN_VALIDITY, days);
    }

    /**
     * PIN 已超过有效期返回 1，否则 0。
     */
    public int isOutOfDate() {
        int days = getInt(KEY_PIN_VALIDITY, 0);
        long saveTime = getLong(KEY_PIN_SAVE_TIME, 0);
        if (days <= 0 || saveTime <= 0) {
            return 0;
        }
        return System.currentTimeMillis() - saveTime > days * DAY ? 1 : 0;
    }

    /**
     * 图案锁最少点数
     */
    public void saveMinLength(int length) {
        putInt(KEY_PATTERN_MIN_LENGTH, length);
    }

    public int getPinMinLength() {
        int length = getInt(KEY_PATTERN_MIN_LENGTH, DEFAULT_PATTERN_MIN_LENGTH);
        return length > 0 ? length : DEFAULT_PATTERN_MIN_LENGTH;
    }

    public void setNumberMinLength(int length) {
        putInt(KEY_NUMBER_MIN_LENGTH, length);
    }

    public int getNumberMinLength() {
        int length = getInt(KEY_NUMBER_MIN_LENGTH, DEFAULT_NUMBER_MIN_LENGTH);
        return length > 0 ? length : DEFAULT_NUMBER_MIN_LENGTH;
    }

    public void setComlexMinLength(int length) {
        putInt(KEY_COMPLEX_MIN_LENGTH, length);
    }

    private int getComplexMinLength() {
        return getInt(KEY_COMPLEX_MIN_LENGTH, 0);
    }

    public void setPatternEnable(boolean enable) {
        putBoolean(KEY_PATTERN_ENABLE, enable);
    }

    public void setNumberEnable(boolean enable) {
        putBoolean(KEY_NUMBER_ENABLE, enable);
    }

    public void setComplexEnable(boolean enable) {
        putBoolean(KEY_COMPLEX_ENABLE, enable);
    }

    public void setComplexIncludeNum(boolean include) {
        putBoolean(KEY_COMPLEX_INCLUDE_NUM, include);
    }

    public boolean getComplexIncludeNum() {
        return getBoolean(KEY_COMPLEX_INCLUDE_NUM, false);
    }

    public void setComplexIncludeAlpha(boolean include) {
        putBoolean(KEY_COMPLEX_INCLUDE_ALPHA, include);
    }

    public boolean getComplexIncludeAlpha() {
        return getBoolean(KEY_COMPLEX_INCLUDE_ALPHA, false);
    }

    public void setComplexIncludeSpecial(boolean include) {
        putBoolean(KEY_COMPLEX_INCLUDE_SPECIAL, include);
    }

    public boolean getComplexIncludeSpecial() {
        return getBoolean(KEY_COMPLEX_INCLUDE_SPECIAL, false);
    }

    /**
     * 当前锁类型是否为策略允许的类型（指纹、人脸不受限制）。
     */
    public boolean isLegalLockType(Context context) {
        switch (EMMLockType.getLockType(getLockType())) {
            case PATTERN:
                return getBoolean(KEY_PATTERN_ENABLE, true);
            case NUMBER:
                return getBoolean(KEY_NUMBER_ENABLE, true);
            case COMPLEX:
                return getBoolean(KEY_COMPLEX_ENABLE, true);
            default:
                return true;
        }
    }

    /**
     * 当前 PIN 是否短于其锁类型的最小长度。
     */
    public boolean isLessThanMinLenth() {
        String pin = getPIN();
        int length = pin == null ? 0 : pin.length();
        switch (EMMLockType.getLockType(getLockType())) {
            case PATTERN:
                return length < getPinMinLength();
            case NUMBER:
                return length < getNumberMinLength();
            case COMPLEX:
                return length < getComplexMinLength();
            default:
                return false;
        }
    }

    /**
     * 当前 PIN 的内容是否符合锁类型的要求：数字锁只含数字；复杂密码包含策略要求的数字、字母、特殊字符。
     */
    public boolean isLegalPassword(Context context) {
        String pin = getPIN();
        if (TextUtils.isEmpty(pin)) {
            return false;
        }
        switch (EMMLockType.getLockType(getLockType())) {
            case NUMBER:
                return TextUtils.isDigitsOnly(pin);
            case COMPLEX:
                boolean hasNum = false;
                boolean hasAlpha = false;
                boolean hasSpecial = false;
                for (int i = 0; i < pin.length(); i++) {
                    char c = pin.charAt(i);
                    if (c >= '0' && c <= '9') {
                        hasNum = true;
                    } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        hasAlpha = true;
                    } else {
                        hasSpecial = true;
                    }
                }
                return (!getComplexIncludeNum() || hasNum)
                        && (!getComplexIncludeAlpha() || hasAlpha)
                        && (!getComplexIncludeSpecial() || hasSpecial);
            default:
                return true;
        }
    }
}
