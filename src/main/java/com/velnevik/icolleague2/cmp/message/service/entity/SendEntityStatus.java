package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * Entity-side twin of bean.SendStatus, with the same codes.
 */
public enum SendEntityStatus {
    SEND_FAIL(0),
    SENDING(2),
    SEND_SUCCESS(1);

    private int value;

    SendEntityStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
