package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * Entity-side twin of bean.MessageType; codes match IcolleagueProtocol.MessageType.
 */
public enum MessageEntityType {
    INFO(0),
    NOTIFY(1),
    COMMAND(2),
    INTERACTIVE(3);

    private int value;

    MessageEntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
