package com.lanretia.base.entity;

/**
 * 私密空间文件加密方式：文件系统加密、内容加密。
 */
public enum EMMVAEncryptType {
    FILE_SYSTEM(1),
    CONTENT_ENCRYPTION(2);

    private int value;

    EMMVAEncryptType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
