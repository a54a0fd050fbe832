package com.velnevik.icolleague2.utils.cmp.message;

/**
 * 会话
 */
public class ChatRoomVo {
	private String chatId;
	private ChatType chatType;
	private String createrId;
	private String title;
	private String introduction;
	private String headPicPath;
	private boolean enabled;
	private boolean visible;
	private boolean outerVisible;
	private boolean feedback;
	private boolean unDisturb;
	private int top;
	private int noticeCount;
	private int orderNumber;
	private long lastAction;
	private long createTime;
	private String menu;
	private String draft;
	private String redDotType;
	private String sender_id;
	private String senderName;
	public String chatAtMessageId;
	public MimeType mimeType;
	public String messageId;
	public String content;
	public long sendTime;
	public String sortKey;
	public String sortKeyText;
	public boolean showIndex;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getHeadPicPath() {
		return headPicPath;
	}

	public void setHeadPicPath(String headPicPath) {
		this.headPicPath = headPicPath;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isOuterVisible() {
		return outerVisible;
	}

	public void setOuterVisible(boolean outerVisible) {
		this.outerVisible = outerVisible;
	}

	public boolean isFeedback() {
		return feedback;
	}

	public void setIsFeedback(boolean feedback) {
		this.feedback = feedback;
	}

	public boolean isUnDisturb() {
		return unDisturb;
	}

	public void setIsUnDisturb(boolean unDisturb) {
		this.unDisturb = unDisturb;
	}

	public int isTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public long getLastAction() {
		return lastAction;
	}

	public void setLastAction(long lastAction) {
		this.lastAction = lastAction;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public void setRedDotType(String redDotType) {
		this.redDotType = redDotType;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getChatAtMessageId() {
		return chatAtMessageId;
	}

	public void setChatAtMessageId(String chatAtMessageId) {
		this.chatAtMessageId = chatAtMessageId;
	}

	public MimeType getMimeType() {
		return mimeType;
	}
}
