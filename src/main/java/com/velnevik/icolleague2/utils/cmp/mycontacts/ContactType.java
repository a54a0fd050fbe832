/*
 * Enumerates contact categories with int codes read through getVal. The codes are not in
 * declaration order: 11, 12, then 2 to 6.
 */
package com.velnevik.icolleague2.utils.cmp.mycontacts;

public enum ContactType {
    COMMON_USE(11), DEPARTMENT(12),GROUP(2), DISCUSS(3), DEPTGROUP(4), COMPANY(5), PUBLIC(6);
    private int value;

    public int getVal() {
        return value;
    }

    ContactType(int value) {
        this.value = value;
    }


}
