package com.lanretia.base.entity;

/**
 * 邮件附件的存放位置：沙箱、外部存储、私密空间。
 */
public enum EMMEmailFilePathType {
    SANDBOX(1),
    EXTERNALSTORAGE(2),
    VIRTUAL(3);

    private int value;

    EMMEmailFilePathType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
