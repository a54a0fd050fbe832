package com.lanretia.secure.policy.entity;

/**
 * 策略适用的设备类型（掩码）
 */
public enum EMMSystemType {
    ANDROID_PHONE(4),
    ANDROID_PAD(8),
    ALL(15);

    private final int value;

    EMMSystemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
