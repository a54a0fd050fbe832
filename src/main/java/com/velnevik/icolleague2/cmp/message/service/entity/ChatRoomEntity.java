package com.velnevik.icolleague2.cmp.message.service.entity;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import java.util.List;

/**
 * 会话（chatroomtbl 一行）
 */
public class ChatRoomEntity {
    private String chatId;
    private ChatEntityType chatType;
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
    private String chatAtMessageId;
    private String messageId;
    private String content;
    private long sendTime;
    private String senderId;
    private String senderName;
    private MessageEntityType messageType;
    private MimeEntityType mimeType;
    private SendEntityStatus sendStatus;
    private List<IcolleagueProtocol.ChatMember> member;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public ChatEntityType getChatType() {
        return chatType;
    }

    public void setChatType(ChatEntityType chatType) {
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

    public String getChatAtMessageId() {
        return chatAtMessageId;
    }

    public void setChatAtMessageId(String chatAtMessageId) {
        this.chatAtMessageId = chatAtMessageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public MessageEntityType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageEntityType messageType) {
        this.messageType = messageType;
    }

    public MimeEntityType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeEntityType mimeType) {
        this.mimeType = mimeType;
    }

    public SendEntityStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendEntityStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public List<IcolleagueProtocol.ChatMember> getMember() {
        return member;
    }

    public void setMember(List<IcolleagueProtocol.ChatMember> member) {
        this.member = member;
    }
}
