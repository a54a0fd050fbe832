package com.lanretia.base.entity;

/**
 * 沙箱文件的打开方式：腾讯 X5、WPS、第三方应用。
 */
public enum EMMFileReaderType {
    TX_X5(1),
    WPS(2),
    THIRD(3);

    private int value;

    EMMFileReaderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
