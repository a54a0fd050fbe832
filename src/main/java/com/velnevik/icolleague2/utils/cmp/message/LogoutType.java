/*
 * Enumerates four logout causes, each with an int code from 1 to 4 read through getVlaue.
 */
package com.velnevik.icolleague2.utils.cmp.message;

public enum LogoutType {
    SESSION_TIMEOUNT(1), LOGOUT(2), PWD_CHANGE(3), INIT_CHANGE(4);
    private int value;

    LogoutType(int value) {
        this.value = value;
    }

    public int getVlaue() {
        return value;
    }
}
