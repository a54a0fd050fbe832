package com.velnevik.icolleague2.utils.cmp.message;

/**
 * 群成员级别，值与协议 MemberLevel 一致
 */
public enum MemberLevel {
    OWNER(1), ADMIN(2), LEAGUER(3);

    private int value;

    MemberLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
