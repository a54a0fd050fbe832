package com.lanretia.base.entity;

/**
 * 产品类型（定制版本）。
 */
public enum EMMProductType {
    ABC(1),
    KLB(2);

    private int value;

    EMMProductType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
