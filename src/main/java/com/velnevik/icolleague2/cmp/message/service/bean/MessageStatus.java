package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * Codes match IcolleagueProtocol.MessageRecord.MessageStatus.
 */
public enum MessageStatus {
    NONE(0),
    ACCEPT(1),
    REFUSE(2),
    IGNORE(3),
    CANCEL(4),
    READ(5),
    UNREAD(6);

    private int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
