package com.velnevik.icolleague2.utils.core;

/**
 * 附件类型，值与服务端的附件类型编号一致（上传时作为 type 参数）
 */
public enum AttachmmentType {
    TEXT(1), AUDIO(2), IMAGE(3), VIDEO(4), APPLICATION(5), LOCATION(100), RICHTEXT(102);

    private final int value;

    AttachmmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
