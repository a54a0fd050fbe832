package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * Stored mime codes: 0 text, 1 audio, 2 image, 3 video, 4 application, 5 location, 102 expand text.
 */
public enum MimeEntityType {
    TEXT(0),
    AUDIO(1),
    IMAGE(2),
    VIDEO(3),
    APPLICATION(4),
    LOCATION(5),
    EXPANDTEXT(102);

    private int value;

    MimeEntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
