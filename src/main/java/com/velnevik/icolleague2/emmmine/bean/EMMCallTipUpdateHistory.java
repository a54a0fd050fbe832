/*
 * Serializable value holding a time, a success flag and an integer type, all set together by the
 * constructor and kept as public mutable fields.
 */
package com.velnevik.icolleague2.emmmine.bean;

import java.io.Serializable;

public class EMMCallTipUpdateHistory implements Serializable{
    public EMMCallTipUpdateHistory(long time, boolean isSuccess, int type) {
        this.time = time;
        this.isSuccess = isSuccess;
        this.type = type;
    }

    public long time;
    public boolean isSuccess;
    public int type;
}
