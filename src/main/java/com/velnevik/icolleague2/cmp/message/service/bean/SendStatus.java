/*
 * Enumerates a message's send state; the codes do not follow declaration order, since SENDING is 2
 * and SEND_SUCCESS is 1.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public enum SendStatus {
    SEND_FAIL(0),
    SENDING(2),
    SEND_SUCCESS(1);

    private int value = 0;
    private SendStatus(int value){
        this.value = value;
    }

    public int getVlaue(){
        return this.value;
    }
}
