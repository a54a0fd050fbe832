package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 会话成员（chatmembertbl 一行）
 */
public class ChatMemberEntity {
    private String chatId;
    private String contactId;
    private String userName;
    private long lastAction;
    private MemberEntityLevel level;
    private boolean outer;
    private ActiveEntityStatus activeStatus;

    /**
     * 成员的用户ID，即 contactId
     */
    public String getMemberId() {
        return contactId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getLastAction() {
        return lastAction;
    }

    public void setLastAction(long lastAction) {
        this.lastAction = lastAction;
    }

    public MemberEntityLevel getLevel() {
        return level;
    }

    public void setLevel(MemberEntityLevel level) {
        this.level = level;
    }

    public boolean isOuter() {
        return outer;
    }

    public void setOuter(boolean outer) {
        this.outer = outer;
    }

    public ActiveEntityStatus getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(ActiveEntityStatus activeStatus) {
        this.activeStatus = activeStatus;
    }
}
