/*
 * Marks one match range by start and end positions; the no-argument constructor leaves both at
 * zero.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public class RecordHitInfo {
    public RecordHitInfo() {

    }

    public RecordHitInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int end;
    public int start;
}
