/*
 * Enumerates chat kinds, each with a fixed integer code from getValue; the codes skip ranges, so
 * APP has ordinal 7 but value 101.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

public enum ChatEntityType {
    PRIVATE(1),
    COLLEAGUE(2),
    DISCUSS(3),
    DEPART(4),
    SYS(5),
    SUBSCRIBE(6),
    Biz(7),
    APP(101),
    TOP(102),
    WC(103),
    THIRT_BIZ(104),
    EMM_MSG(105),
    THIRT_ALL(200);

    private int value;

    ChatEntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
