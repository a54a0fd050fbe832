package com.lanretia.pin.service.entity;

/**
 * 应用锁类型：图案、数字、复杂密码、指纹、人脸。
 */
public enum EMMLockType {
    PATTERN(0),
    NUMBER(1),
    COMPLEX(2),
    FINGERPRINT(3),
    FACE(4);

    private int value;

    EMMLockType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值按图案锁处理。
     */
    public static EMMLockType getLockType(int value) {
        for (EMMLockType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return PATTERN;
    }
}
