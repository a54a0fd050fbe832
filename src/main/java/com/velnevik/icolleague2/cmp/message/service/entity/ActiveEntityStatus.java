package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 1 is an active member, 0 one who has left.
 */
public enum ActiveEntityStatus {
    OUT(0),
    NORMAL(1);

    private int value;

    ActiveEntityStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
