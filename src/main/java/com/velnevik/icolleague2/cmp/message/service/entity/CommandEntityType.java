package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * Entity-side twin of bean.CommandType; codes match IcolleagueProtocol.MessageRecord.Type.
 */
public enum CommandEntityType {
    CHATING(0x01),
    CHATING_AT(0x02),
    JOIN_CHAT(0x64),
    QUIT_CHAT(0x65),
    KICK_CHAT(0x66),
    DISSOLVE_CHAT(0x67),
    INTERACTIVE_HANDLE(0x68),
    CHANGE_TITLE(0x6E),
    CHANGE_MEMBER_STATUS(0x6F),
    CHANGE_TOP(0x70),
    CHANGE_SEARCHABLE(0x71),
    CHANGE_DESC(0x72),
    CHANGE_MANAGER_LEVEL(0x73),
    NOTIFY(0xC8),
    SHAKE_NOTIFY(0xC9),
    SET_CHATING_READ(0xD2),
    SET_CHAT_INTERACTIVE_READ(0xD3),
    SET_FRIEND_INTERACTIVE_READ(0xD4),
    TRANSFER_CHAT(0x012C),
    INVIT(0x012D),
    APPLY(0x012E),
    ADD_FRIENDS(0x0136);

    private int value;

    CommandEntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
