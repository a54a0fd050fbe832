/*
 * Enumerates chat kinds, each paired with a fixed int read through getVlaue. The codes run from 1
 * to 7, then 101 to 105, then 200.
 */
package com.velnevik.icolleague2.utils.cmp.message;

public enum ChatType {
    PRIVATE(1), COLLEAGUE(2), DISCUSS(3),DEPART(4),SYS(5),SUBSCRIBE(6),Biz(7),APP(101),TOP(102),WC(103),THIRT_BIZ(104), EMM_MSG(105),THIRT_ALL(200);
    private int value;

    ChatType(int value) {
        this.value = value;
    }

    public int getVlaue() {
        return value;
    }
}
