/*
 * Enumerates alert modes; SHAKE_AND_RING is coded 3, the sum of RING at 1 and SHAKE at 2.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public enum RingShakeStatus {
    DEFAULT(0),// 默认
    RING(1),    //响铃
    SHAKE(2),   //震动
    SHAKE_AND_RING(3);   //震动和响铃

    private int value = 0;

    private RingShakeStatus(int value) {
        this.value = value;
    }

    public int getVlaue() {
        return this.value;
    }
}
