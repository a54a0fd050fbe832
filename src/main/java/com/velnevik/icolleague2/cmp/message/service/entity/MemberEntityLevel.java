package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * Member level codes as stored in member_level: 1 owner, 2 admin, 3 member.
 */
public enum MemberEntityLevel {
    OWNER(1),
    ADMIN(2),
    LEAGUER(3);

    private int value;

    MemberEntityLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
