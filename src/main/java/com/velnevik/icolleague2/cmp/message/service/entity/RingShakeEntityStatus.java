package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * Entity-side twin of bean.RingShakeStatus.
 */
public enum RingShakeEntityStatus {
    DEFAULT(0),
    RING(1),
    SHAKE(2),
    SHAKE_AND_RING(3);

    private int value;

    RingShakeEntityStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
