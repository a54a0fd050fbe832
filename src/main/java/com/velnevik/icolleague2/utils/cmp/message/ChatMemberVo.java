package com.velnevik.icolleague2.utils.cmp.message;

/**
 * 会话成员
 */
public class ChatMemberVo {
	private String chatId;
	private String contactId;
	private String contactName;
	private long lastAction;
	private boolean outer;
	private MemberLevel level;
	private ActiveStatus activeStatus;

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setLastAction(long lastAction) {
		this.lastAction = lastAction;
	}

	public void setOuter(boolean outer) {
		this.outer = outer;
	}

	public void setLevel(MemberLevel level) {
		this.level = level;
	}

	public void setActiveStatus(ActiveStatus activeStatus) {
		this.activeStatus = activeStatus;
	}
}
